/*
 * Holds a fixed list of stations, each keyed by a five-digit string and carrying an Esdeca record
 * that repeats the number as an Int and adds a short code, a place name, a state name and a
 * Coordinate. Gson reads a JSON string such as "41213" into the matching constant through the
 * @SerializedName on each entry, and the number property gives that same string back to Kotlin
 * code. The enum is also Parcelable so a constant can pass between Android components.
 * writeToParcel stores only the constant name, and EsdecasCreator rebuilds the constant from that
 * name with valueOf, so the two sides agree on the name and nothing else crosses the parcel.
 */
package com.lorvirex.earthquake.provider.sap.receiver.main

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.lorvirex.earthquake.util.Coordinate

@Keep
enum class Esdecas(val number: String, val esdeca: Esdeca) : Parcelable {
    /**
     * The first two digits pick the state: 44 Colima, 41 Guerrero, 45 Jalisco, 43 Michoacán, 42
     * Oaxaca and 46 Puebla. The third digit is 2, and the last two match the code suffix, so 44201
     * goes with Cl01 and 41213 with Gr13; the constant name always equals the code string given to
     * Esdeca. Blocks follow the alphabetical order of the state names, not numeric order, and
     * values() and ordinal follow this declaration order.
     */
    @SerializedName("44201") Cl01("44201", Esdeca(44201,"Cl01",  "Ojo de Agua", "Colima", Coordinate(18.8195,-103.6982))),
    @SerializedName("44202") Cl02("44202", Esdeca(44202,"Cl02",  "Cofradía de Juárez", "Colima", Coordinate(18.9592,-103.9612))),
    @SerializedName("44203") Cl03("44203", Esdeca(44203,"Cl03",  "Las Adjuntas", "Colima", Coordinate(19.0566,-104.2240))),
    @SerializedName("44204") Cl04("44204", Esdeca(44204,"Cl04",  "La Central", "Colima", Coordinate(19.1544,-104.4495))),
    @SerializedName("44205") Cl05("44205", Esdeca(44205,"Cl05",  "Colimilla", "Colima", Coordinate(19.1911,-104.6802))),
    /**
     * Guerrero runs from 41201 through 41233 with no gap in the numbers, but its entries are not
     * sorted by coordinate.
     */
    @SerializedName("41201") Gr01("41201", Esdeca(41201,"Gr01",  "Papanoa", "Guerrero", Coordinate(17.2972,-101.0428))),
    @SerializedName("41202") Gr02("41202", Esdeca(41202,"Gr02",  "El Veinte", "Guerrero", Coordinate(17.2173,-100.7878))),
    @SerializedName("41203") Gr03("41203", Esdeca(41203,"Gr03",  "Tetitlán", "Guerrero", Coordinate(17.1621,-100.6304))),
    @SerializedName("41204") Gr04("41204", Esdeca(41204,"Gr04",  "Cacalutla", "Guerrero", Coordinate(17.1256,-100.3504))),
    @SerializedName("41205") Gr05("41205", Esdeca(41205,"Gr05",  "Penjamo", "Guerrero", Coordinate(17.0139,-100.1174))),
    @SerializedName("41206") Gr06("41206", Esdeca(41206,"Gr06",  "El Jardín", "Guerrero", Coordinate(16.8826,-99.9450))),
    @SerializedName("41207") Gr07("41207", Esdeca(41207,"Gr07",  "San Pedro", "Guerrero", Coordinate(16.8303,-99.7321))),
    @SerializedName("41208") Gr08("41208", Esdeca(41208,"Gr08",  "El Cortés", "Guerrero", Coordinate(16.7804,-99.5011))),
    @SerializedName("41209") Gr09("41209", Esdeca(41209,"Gr09",  "Las Vigas", "Guerrero", Coordinate(16.7587,-99.2331))),
    @SerializedName("41210") Gr10("41210", Esdeca(41210,"Gr10",  "El Carrizo", "Guerrero", Coordinate(16.6396,-99.0293))),
    @SerializedName("41211") Gr11("41211", Esdeca(41211,"Gr11",  "Marquelia", "Guerrero", Coordinate(16.5952,-98.8160))),
    @SerializedName("41212") Gr12("41212", Esdeca(41212,"Gr12",  "Huehuetán", "Guerrero", Coordinate(16.6360,-98.5661))),
    @SerializedName("41213") Gr13("41213", Esdeca(41213,"Gr13",  "Petatlán", "Guerrero", Coordinate(17.4962,-101.2491))),
    @SerializedName("41214") Gr14("41214", Esdeca(41214,"Gr14",  "Zihuatanejo", "Guerrero", Coordinate(17.6067,-101.4652))),
    @SerializedName("41215") Gr15("41215", Esdeca(41215,"Gr15",  "Pantla", "Guerrero", Coordinate(17.7422,-101.6315))),
    @SerializedName("41216") Gr16("41216", Esdeca(41216,"Gr16",  "Troncones", "Guerrero", Coordinate(17.7842,-101.7195))),
    @SerializedName("41217") Gr17("41217", Esdeca(41217,"Gr17",  "La Piedra", "Guerrero", Coordinate(17.9353,-101.8060))),
    @SerializedName("41218") Gr18("41218", Esdeca(41218,"Gr18",  "Joluta", "Guerrero", Coordinate(17.9920,-101.9229))),
    @SerializedName("41219") Gr19("41219", Esdeca(41219,"Gr19",  "Ciudad Altamirano", "Guerrero", Coordinate(18.3692,-100.6833))),
    @SerializedName("41220") Gr20("41220", Esdeca(41220,"Gr20",  "Las Garzas", "Guerrero", Coordinate(18.0683,-100.5230))),
    @SerializedName("41221") Gr21("41221", Esdeca(41221,"Gr21",  "Almoloya", "Guerrero", Coordinate(18.3655,-100.1785))),
    @SerializedName("41222") Gr22("41222", Esdeca(41222,"Gr22",  "El Caracol", "Guerrero", Coordinate(17.9586,-100.0215))),
    @SerializedName("41223") Gr23("41223", Esdeca(41223,"Gr23",  "Tonalapa del Río", "Guerrero", Coordinate(18.3405,-99.6936))),
    @SerializedName("41224") Gr24("41224", Esdeca(41224,"Gr24",  "Mezcala", "Guerrero", Coordinate(17.9251,-99.3727))),
    @SerializedName("41225") Gr25("41225", Esdeca(41225,"Gr25",  "Quetzalapa", "Guerrero", Coordinate(18.3357,-99.1904))),
    @SerializedName("41226") Gr26("41226", Esdeca(41226,"Gr26",  "Olinalá", "Guerrero", Coordinate(17.7738,-98.7204))),
    @SerializedName("41227") Gr27("41227", Esdeca(41227,"Gr27",  "Mitlalcingo", "Guerrero", Coordinate(17.8299,-98.9854))),
    @SerializedName("41228") Gr28("41228", Esdeca(41228,"Gr28",  "Puerto Bálsamo", "Guerrero", Coordinate(17.9851,-101.2155))),
    @SerializedName("41229") Gr29("41229", Esdeca(41229,"Gr29",  "Providencia", "Guerrero", Coordinate(17.0968,-99.8061))),
    @SerializedName("41230") Gr30("41230", Esdeca(41230,"Gr30",  "Las Mesas", "Guerrero", Coordinate(17.0065,-99.4608))),
    @SerializedName("41231") Gr31("41231", Esdeca(41231,"Gr31",  "Ayutla", "Guerrero", Coordinate(16.9615,-99.0893))),
    @SerializedName("41232") Gr32("41232", Esdeca(41232,"Gr32",  "Acatlán", "Guerrero", Coordinate(16.8113,-98.7422))),
    @SerializedName("41233") Gr33("41233", Esdeca(41233,"Gr33",  "San Gerónimo", "Guerrero", Coordinate(16.8788,-98.3616))),
    /**
     * Jalisco's block 45201–45206 sits between Guerrero and Michoacán because the blocks are
     * ordered by state name. It is not placed by the 45 prefix.
     */
    @SerializedName("45201") Jl01("45201", Esdeca(45201,"Jl01",  "Agua Caliente", "Jalisco", Coordinate(19.3512,-104.8920))),
    @SerializedName("45202") Jl02("45202", Esdeca(45202,"Jl02",  "San Mateo", "Jalisco", Coordinate(19.5721,-105.0839))),
    @SerializedName("45203") Jl03("45203", Esdeca(45203,"Jl03",  "Morelos", "Jalisco", Coordinate(19.6749,-105.1788))),
    @SerializedName("45204") Jl04("45204", Esdeca(45204,"Jl04",  "La Pintada", "Jalisco", Coordinate(19.9017,-105.3177))),
    @SerializedName("45205") Jl05("45205", Esdeca(45205,"Jl05",  "El Portezuelo", "Jalisco", Coordinate(20.0296,-105.4783))),
    @SerializedName("45206") Jl06("45206", Esdeca(45206,"Jl06",  "Llano Grande", "Jalisco", Coordinate(20.3098,-105.4799))),
    @SerializedName("43201") Mc01("43201", Esdeca(43201,"Mc01",  "La Villita", "Michoacán", Coordinate(18.0454,-102.1892))),
    @SerializedName("43202") Mc02("43202", Esdeca(43202,"Mc02",  "Las Peñas", "Michoacán", Coordinate(18.0246,-102.4986))),
    @SerializedName("43203") Mc03("43203", Esdeca(43203,"Mc03",  "Caleta de Campos", "Michoacán", Coordinate(18.0856,-102.7531))),
    @SerializedName("43204") Mc04("43204", Esdeca(43204,"Mc04",  "El Herradero", "Michoacán", Coordinate(18.2092,-103.0005))),
    @SerializedName("43205") Mc05("43205", Esdeca(43205,"Mc05",  "Maruata", "Michoacán", Coordinate(18.2884,-103.3456))),
    @SerializedName("43206") Mc06("43206", Esdeca(43206,"Mc06",  "El Duin", "Michoacán", Coordinate(18.4642,-103.5403))),
    @SerializedName("43207") Mc07("43207", Esdeca(43207,"Mc07",  "San Telmo", "Michoacán", Coordinate(18.6255,-103.6675))),
    @SerializedName("43208") Mc08("43208", Esdeca(43208,"Mc08",  "El Infiernillo", "Michoacán", Coordinate(18.2698,-101.8948))),
    @SerializedName("43209") Mc09("43209", Esdeca(43209,"Mc09",  "San Jerónimo", "Michoacán", Coordinate(18.5352,-101.3237))),
    /**
     * The place name Llano Grande also appears on Jl06, so a lookup that must land on exactly one
     * station has to go by number or code, not by place name.
     */
    @SerializedName("42201") Ox01("42201", Esdeca(42201,"Ox01",  "Llano Grande", "Oaxaca", Coordinate(16.3064,-98.4430))),
    @SerializedName("42202") Ox02("42202", Esdeca(42202,"Ox02",  "Mártires de Tacubaya", "Oaxaca", Coordinate(16.5394,-98.2522))),
    @SerializedName("42203") Ox03("42203", Esdeca(42203,"Ox03",  "Llanos Amuzgos", "Oaxaca", Coordinate(16.6726,-98.0484))),
    @SerializedName("42204") Ox04("42204", Esdeca(42204,"Ox04",  "Huazolotitlán SM", "Oaxaca", Coordinate(16.2957,-97.9099))),
    /**
     * These coordinate values are written with eight decimal places where every other entry uses
     * four.
     */
    @SerializedName("42205") Ox05("42205", Esdeca(42205,"Ox05",  "Tututepec", "Oaxaca", Coordinate(16.13864090,-97.60097940))),
    @SerializedName("42206") Ox06("42206", Esdeca(42206,"Ox06",  "La Virgen", "Oaxaca", Coordinate(16.2388,-97.2166))),
    @SerializedName("42207") Ox07("42207", Esdeca(42207,"Ox07",  "Mixtepec SP", "Oaxaca", Coordinate(15.9764,-97.0695))),
    @SerializedName("42208") Ox08("42208", Esdeca(42208,"Ox08",  "Riv Tonameca", "Oaxaca", Coordinate(15.7966,-96.7195))),
    @SerializedName("42209") Ox09("42209", Esdeca(42209,"Ox09",  "Puerto Angel", "Oaxaca", Coordinate(15.6629,-96.4993))),
    @SerializedName("42210") Ox10("42210", Esdeca(42210,"Ox10",  "Tangolunda", "Oaxaca", Coordinate(15.7771,-96.0946))),
    @SerializedName("42211") Ox11("42211", Esdeca(42211,"Ox11",  "Huamelula SP", "Oaxaca", Coordinate(16.0219,-95.6664))),
    @SerializedName("42212") Ox12("42212", Esdeca(42212,"Ox12",  "Mazatán SV", "Oaxaca", Coordinate(16.1231,-95.4228))),
    @SerializedName("42213") Ox13("42213", Esdeca(42213,"Ox13",  "Tenango", "Oaxaca", Coordinate(16.2678,-95.5928))),
    @SerializedName("42214") Ox14("42214", Esdeca(42214,"Ox14",  "La Reforma", "Oaxaca", Coordinate(16.4007,-95.7628))),
    @SerializedName("42215") Ox15("42215", Esdeca(42215,"Ox15",  "Corral de Piedra", "Oaxaca", Coordinate(17.1746,-96.6534))),
    @SerializedName("42216") Ox16("42216", Esdeca(42216,"Ox16",  "Teojomulco SD", "Oaxaca", Coordinate(16.5921,-97.2252))),
    @SerializedName("42217") Ox17("42217", Esdeca(42217,"Ox17",  "Sola de Vega", "Oaxaca", Coordinate(16.4878,-96.9843))),
    @SerializedName("42218") Ox18("42218", Esdeca(42218,"Ox18",  "Guixe", "Oaxaca", Coordinate(16.4716,-96.7027))),
    @SerializedName("42219") Ox19("42219", Esdeca(42219,"Ox19",  "Cieneguilla", "Oaxaca", Coordinate(16.2048,-96.4134))),
    @SerializedName("42220") Ox20("42220", Esdeca(42220,"Ox20",  "Yacudaa", "Oaxaca", Coordinate(17.5863,-97.4179))),
    @SerializedName("42221") Ox21("42221", Esdeca(42221,"Ox21",  "El Venado", "Oaxaca", Coordinate(17.3586,-97.9479))),
    @SerializedName("42222") Ox22("42222", Esdeca(42222,"Ox22",  "Vista Hermosa", "Oaxaca", Coordinate(17.9658,-98.0695))),
    @SerializedName("42223") Ox23("42223", Esdeca(42223,"Ox23",  "Tecomatlán", "Oaxaca", Coordinate(17.3917,-97.2755))),
    @SerializedName("42224") Ox24("42224", Esdeca(42224,"Ox24",  "Humo Chico", "Oaxaca", Coordinate(17.5684,-96.4998))),
    @SerializedName("42225") Ox25("42225", Esdeca(42225,"Ox25",  "Cerro de Oro", "Oaxaca", Coordinate(18.0077,-96.2709))),
    @SerializedName("42226") Ox26("42226", Esdeca(42226,"Ox26",  "Temazcal", "Oaxaca", Coordinate(18.2299,-96.4098))),
    @SerializedName("42227") Ox27("42227", Esdeca(42227,"Ox27",  "Chazumba", "Oaxaca", Coordinate(18.1980,-97.6760))),
    @SerializedName("42228") Ox28("42228", Esdeca(42228,"Ox28",  "Piedra Grande", "Oaxaca", Coordinate(16.5626,-97.5382))),
    /**
     * The numbering jumps from 42228 to 42230, and no constant exists for 42229. Gson therefore
     * yields null for the JSON string "42229" instead of a constant, and Esdecas.valueOf("Ox29")
     * throws IllegalArgumentException.
     */
    @SerializedName("42230") Ox30("42230", Esdeca(42230,"Ox30",  "Tequistepec", "Oaxaca", Coordinate(18.0453,-97.6929))),
    @SerializedName("42231") Ox31("42231", Esdeca(42231,"Ox31",  "Cuajimoloyas", "Oaxaca", Coordinate(17.1138,-96.4567))),
    @SerializedName("42232") Ox32("42232", Esdeca(42232,"Ox32",  "Tamazulapam", "Oaxaca", Coordinate(17.5626,-96.0610))),
    @SerializedName("42233") Ox33("42233", Esdeca(42233,"Ox33",  "Constitución II", "Oaxaca", Coordinate(17.3415,-95.3738))),
    @SerializedName("42234") Ox34("42234", Esdeca(42234,"Ox34",  "Lachiguiri", "Oaxaca", Coordinate(16.6873,-95.5235))),
    @SerializedName("42235") Ox35("42235", Esdeca(42235,"Ox35",  "Mixtequilla", "Oaxaca", Coordinate(16.3749,-95.2727))),
    @SerializedName("42236") Ox36("42236", Esdeca(42236,"Ox36",  "Palma Sola", "Oaxaca", Coordinate(16.7415,-95.0945))),
    @SerializedName("42237") Ox37("42237", Esdeca(42237,"Ox37",  "Santa Lucia del Camino", "Oaxaca", Coordinate(17.0651,-96.7035))),
    @SerializedName("42238") Ox38("42238", Esdeca(42238,"Ox38",  "Tlachichilco", "Oaxaca", Coordinate(17.6225,-98.3442))),
    @SerializedName("42239") Ox39("42239", Esdeca(42239,"Ox39",  "Vigastepec", "Oaxaca", Coordinate(18.1749,-97.0369))),
    /**
     * Puebla's five entries, 46201 to 46205, close the list.
     */
    @SerializedName("46201") Pb01("46201", Esdeca(46201,"Pb01",  "San Juan Pilcaya", "Puebla", Coordinate(18.2411,-98.7064))),
    @SerializedName("46202") Pb02("46202", Esdeca(46202,"Pb02",  "Tehuitzingo", "Puebla", Coordinate(18.3355,-98.2621))),
    @SerializedName("46203") Pb03("46203", Esdeca(46203,"Pb03",  "Tepeji de Rodríguez", "Puebla", Coordinate(18.6898,-97.6584))),
    @SerializedName("46204") Pb04("46204", Esdeca(46204,"Pb04",  "Tlacotepec", "Puebla", Coordinate(18.5889,-97.9122))),
    @SerializedName("46205") Pb05("46205", Esdeca(46205,"Pb05",  "Tehuacán", "Puebla", Coordinate(18.4805,-97.3721))),
    /**
     * This lone semicolon ends the constant list. Kotlin requires it before the companion object
     * and the overridden functions that follow.
     */
    ;

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Esdecas> = EsdecasCreator()
    }

    /**
     * Returns zero because the parcel holds only a string and no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes only the constant name, for example "Gr13", and not number or any Esdeca field; the
     * reader restores the whole entry from that name. Renaming a constant therefore makes valueOf
     * throw for any parcel still holding the old name. The flags argument is not consulted.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }
}
