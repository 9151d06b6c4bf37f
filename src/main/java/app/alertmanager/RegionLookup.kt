/*
 * Looks up a region id in a fixed table of four-string records (description, latitude, longitude,
 * alert sound URI), and tests whether a coordinate lies inside a coverage polygon. The region
 * table is a hard-coded when expression with no shared state, so a lookup depends only on the id
 * passed in. The coverage path runs from the last stored location, through a Coordinate, to the
 * polygon loaded through the Context, and then to a GeoUtils point-in-polygon test. An empty
 * polygon short-circuits that test and counts as covered. The region lookup and the coverage check
 * never call each other.
 */
package app.alertmanager

import android.content.Context
import com.lorvirex.earthquake.util.Coordinate
import geo.GeoUtils
import app.location.LocationStore

/**
 * As a Kotlin object there is one shared instance, and it declares no fields, so its methods keep
 * nothing between calls and can be called in any order from any caller.
 */
object RegionLookup {

    /**
     * Returns [description, latitude, longitude, alert sound URI] for a region id,
     * or an "unknown location" entry when the id is not registered.
     */
    fun getRegionDetails(id: String): Array<String> {
        // Ids match by exact, case-sensitive String equality, so "salina" or "Salina " falls
        // through to the else entry; "Puebla Capital" is the only id with a space. Example:
        // "Salina" yields "Salina Cruz, Oaxaca Costa Sur", "16.1842839", "-95.2087625" and the
        // istmo_oax_chis URI. Coordinates stay strings, so callers parse indexes 1 and 2
        // themselves. The URI is empty for Cuernavaca, CDMX and Guadalajara as well as for unknown
        // ids, so an empty URI alone doesn't show that an id is unregistered. Each call builds a
        // new array, so changing one copy leaves later lookups unaffected.
        return when (id) {
            "Acapulco" -> arrayOf("Acapulco de Juárez, Guerrero Costa Central", "16.8531086", "-99.8236533", "android.resource://com.lorvirex.earthquake/raw/callout_region_acapulco_gro")
            "Iguala" -> arrayOf("Iguala de la Independencia, Guerrero Zona Norte", "18.3448477", "-99.5397344", "android.resource://com.lorvirex.earthquake/raw/callout_region_lim_gro_oax")
            "Ixtapa" -> arrayOf("Ixtapa Zihuatanejo, Guerrero Costa Norte", "17.6640299", "-101.6107384", "android.resource://com.lorvirex.earthquake/raw/callout_region_zihuatanejo_gro")
            "Lombardo" -> arrayOf("María Lombardo de Caso, Oaxaca Zona Norte Noreste", "17.448844", "-95.428361", "android.resource://com.lorvirex.earthquake/raw/callout_region_lim_ver_oax")
            "Lazaro" -> arrayOf("Lázaro Cárdenas, Michoacán Costa Sur", "17.9567646", "-102.1943485", "android.resource://com.lorvirex.earthquake/raw/callout_region_costa_gro_mich")
            "Marcos" -> arrayOf("San Marcos, Guerrero Costa Central", "16.7949714", "-99.3883874", "android.resource://com.lorvirex.earthquake/raw/callout_region_san_marcos_gro")
            "Oaxaca" -> arrayOf("Oaxaca de Juárez, Oaxaca Centro", "17.0731842", "-96.7265889", "android.resource://com.lorvirex.earthquake/raw/callout_region_centro_oax")
            "Perula" -> arrayOf("Pérula, Jalisco Costa Central", "19.5918469", "-105.1234968", "android.resource://com.lorvirex.earthquake/raw/callout_region_costa_jal")
            "Salina" -> arrayOf("Salina Cruz, Oaxaca Costa Sur", "16.1842839", "-95.2087625", "android.resource://com.lorvirex.earthquake/raw/callout_region_istmo_oax_chis")
            "Tecpan" -> arrayOf("Tecpan de Galeana, Guerrero Costa Norte", "17.2237303", "-100.6281014", "android.resource://com.lorvirex.earthquake/raw/callout_region_atoyac_gro")
            "Matamoros" -> arrayOf("Tlacolula de Matamoros, Oaxaca Centro", "16.955599", "-96.478960", "android.resource://com.lorvirex.earthquake/raw/callout_region_centro_oax")
            "Mezcala" -> arrayOf("Mezcala, Guerrero Zona Centro", "17.932206", "-99.604656", "android.resource://com.lorvirex.earthquake/raw/callout_region_centro_gro")
            "Tehuacan" -> arrayOf("Tehuacán, Puebla Zona Oriente", "18.4665063", "-97.4003801", "android.resource://com.lorvirex.earthquake/raw/callout_region_pue")
            "Jeronimo" -> arrayOf("San Jerónimo, Guerrero Costa Norte", "17.1386841", "-100.4705682", "android.resource://com.lorvirex.earthquake/raw/callout_region_petatlan_gro")
            "Vallarta" -> arrayOf("Puerto Vallarta, Jalisco Costa Norte", "20.653407", "-105.2253316", "android.resource://com.lorvirex.earthquake/raw/callout_region_pto_vallarta_jal")
            "Navidad" -> arrayOf("Barra de Navidad, Jalisco Costa Sur", "19.203430", "-104.683926", "android.resource://com.lorvirex.earthquake/raw/callout_region_costa_jal_col")
            "Escondido" -> arrayOf("Puerto Escondido, Oaxaca Costa Norte", "15.8719795", "-97.0767365", "android.resource://com.lorvirex.earthquake/raw/callout_region_pto_escondido_oax")
            "Ixtepec" -> arrayOf("Ixtepec, Oaxaca Zona Sureste", "16.5611267", "-95.0963141", "android.resource://com.lorvirex.earthquake/raw/callout_region_istmo_oax_chis")
            "Pinotepa" -> arrayOf("Pinotepa Nacional, Oaxaca Costa Norte", "16.3411824", "-98.053687", "android.resource://com.lorvirex.earthquake/raw/callout_region_pinotepa_oax")
            "Crucecita" -> arrayOf("Crucecita, Oaxaca Costa Central", "15.762606", "-96.128635", "android.resource://com.lorvirex.earthquake/raw/callout_region_huatulco_oax")
            "Miahuatlan" -> arrayOf("Miahuatlán de Porfirio Díaz, Oaxaca Zona Centro Sur", "16.3317796", "-96.5943562", "android.resource://com.lorvirex.earthquake/raw/callout_region_centro_oax")
            "Asuncion" -> arrayOf("Asunción Nochixtlán, Oaxaca Zona Centro", "17.4517598", "-97.1843544", "android.resource://com.lorvirex.earthquake/raw/callout_region_centro_oax")
            "Huajuapan" -> arrayOf("Huajuapan de León, Oaxaca Zona Noroeste", "17.8112504", "-97.7803482", "android.resource://com.lorvirex.earthquake/raw/callout_region_huajuapan_oax")
            "Huamelula" -> arrayOf("San Pedro Huamelula, Oaxaca Costa Central", "16.028747", "-95.666906", "android.resource://com.lorvirex.earthquake/raw/callout_region_salina_cruz_oax")
            "Cuernavaca" -> arrayOf("Cuernavaca, Morelos Zona Norte", "18.9218274", "-99.1517011", "")
            "CDMX" -> arrayOf("Ciudad de México, Zona Centro", "19.4326077", "-99.133208", "")
            "Cruz" -> arrayOf("Cruz Grande, Guerrero Costa Sur", "16.723333", "-99.131111", "android.resource://com.lorvirex.earthquake/raw/callout_region_san_marcos_gro")
            "Vega" -> arrayOf("Villa Sola De Vega, Oaxaca Zona Centro Sur", "16.514755", "-96.977735", "android.resource://com.lorvirex.earthquake/raw/callout_region_centro_oax")
            "Tlapa" -> arrayOf("Tlapa, Guerrero Zona Oriente", "17.548366", "-98.5666077", "android.resource://com.lorvirex.earthquake/raw/callout_region_lim_gro_pue_oax")
            "Tecoman" -> arrayOf("Tecomán, Colima Costa Sur", "18.911992", "-103.872593", "android.resource://com.lorvirex.earthquake/raw/callout_region_costa_col")
            "Huatulco" -> arrayOf("Santa María Huatulco, Oaxaca Costa Central", "15.8340071", "-96.3199488", "android.resource://com.lorvirex.earthquake/raw/callout_region_huatulco_oax")
            "Olinala" -> arrayOf("Olinalá, Guerrero Zona Noreste", "17.7794736", "-98.7399863", "android.resource://com.lorvirex.earthquake/raw/callout_region_lim_gro_pue_oax")
            "Tuxtepec" -> arrayOf("San Juan Bautista Tuxtepec, Oaxaca Zona Norte", "18.090802", "-96.131587", "android.resource://com.lorvirex.earthquake/raw/callout_region_tuxtepec_oax")
            "Juquila" -> arrayOf("Santa Catarina Juquila, Oaxaca Zona Suroeste", "16.2375067", "-97.2932803", "android.resource://com.lorvirex.earthquake/raw/callout_region_pto_escondido_oax")
            "Petatlan" -> arrayOf("Petatlán, Guerrero Costa Norte", "17.5390397", "-101.2701934", "android.resource://com.lorvirex.earthquake/raw/callout_region_petatlan_gro")
            "Manzanillo" -> arrayOf("Manzanillo, Colima Zona Suroeste", "19.1276569", "-104.2841256", "android.resource://com.lorvirex.earthquake/raw/callout_region_costa_col")
            "Papanoa" -> arrayOf("Papanoa, Guerrero Costa Norte", "17.325068", "-101.041341", "android.resource://com.lorvirex.earthquake/raw/callout_region_petatlan_gro")
            "Arcelia" -> arrayOf("Arcelia, Guerrero Zona Noroeste", "18.2536993", "-100.1939067", "android.resource://com.lorvirex.earthquake/raw/callout_region_cd_altamirano_gro")
            "Juxtlahuaca" -> arrayOf("Santiago Juquixtlahuaca, Oaxaca Zona Poniente", "17.335427", "-98.010881", "android.resource://com.lorvirex.earthquake/raw/callout_region_huajuapan_oax")
            "Ometepec" -> arrayOf("Ometepec, Guerrero Costa Sur", "16.6908954", "-98.4101984", "android.resource://com.lorvirex.earthquake/raw/callout_region_costa_gro_oax")
            "Marquelia" -> arrayOf("Marquelia, Guerrero Costa Sur", "16.590023233652758", "-98.81611833634327", "android.resource://com.lorvirex.earthquake/raw/callout_region_copala_gro")
            "Sacamecate" -> arrayOf("Cerro Sacamecate, Oaxaca Zona Sureste", "16.53333", "-95.86667", "android.resource://com.lorvirex.earthquake/raw/callout_region_istmo_oax_chis")
            "Chazumba" -> arrayOf("Santiago Chazumba, Oaxaca Zona Noroeste", "18.1884814", "-97.6788856", "android.resource://com.lorvirex.earthquake/raw/callout_region_lim_oax_pue")
            "Puebla Capital" -> arrayOf("Puebla de Zaragoza, Puebla Zona Centro", "19.0414398", "-98.2062727", "android.resource://com.lorvirex.earthquake/raw/callout_region_pue")
            "Chiautla" -> arrayOf("Chiautla de Tapia, Puebla Zona Suroeste", "18.2980915", "-98.6053293", "android.resource://com.lorvirex.earthquake/raw/callout_region_pue")
            "Altamirano" -> arrayOf("Ciudad Altamirano, Guerrero Zona Noroeste", "18.3560827", "-100.6644553", "android.resource://com.lorvirex.earthquake/raw/callout_region_cd_altamirano_gro")
            "Tehuitzingo" -> arrayOf("Tehuitzingo, Puebla Zona Centro Sur", "18.3339415", "-98.2732659", "android.resource://com.lorvirex.earthquake/raw/callout_region_pue")
            "Cuajinicuilapa" -> arrayOf("Cuajinicuilapa, Guerrero Costa Sur", "16.4711295", "-98.4151885", "android.resource://com.lorvirex.earthquake/raw/callout_region_costa_gro_oax")
            "Atoyac" -> arrayOf("Atoyac de Álvarez, Guerreo Costa Norte", "17.3105588", "-100.3425698", "android.resource://com.lorvirex.earthquake/raw/callout_region_atoyac_gro")
            "Ayutla" -> arrayOf("Ayutla de los Libres, Guerrero Zona Sureste", "16.9720814", "-99.0354114", "android.resource://com.lorvirex.earthquake/raw/callout_region_san_marcos_gro")
            "Jamiltepec" -> arrayOf("Santiago Jamiltepec, Oaxaca Costa Norte", "16.279201", "-97.820068", "android.resource://com.lorvirex.earthquake/raw/callout_region_pinotepa_oax")
            "Caleta" -> arrayOf("Caleta de Campos, Michoacán Costa Sur", "18.074474", "-102.756726", "android.resource://com.lorvirex.earthquake/raw/callout_region_caleta_mich")
            "Copala" -> arrayOf("Copala, Guerrero Costa Sur", "16.624393", "-98.9403919", "android.resource://com.lorvirex.earthquake/raw/callout_region_copala_gro")
            "Coyuca" -> arrayOf("Coyuca de Benítez, Guerrero Costa Central", "17.00855215569476", "-100.0872882686419", "android.resource://com.lorvirex.earthquake/raw/callout_region_atoyac_gro")
            "Naranjas" -> arrayOf("Las Naranjas, Michoacán Costa Central", "18.1666669", "-102.8500001", "android.resource://com.lorvirex.earthquake/raw/callout_region_caleta_mich")
            "Ejutla" -> arrayOf("Ejutla de Crespo, Oaxaca Zona Centro Sur", "16.560746", "-96.732432", "android.resource://com.lorvirex.earthquake/raw/callout_region_centro_oax")
            "Guadalajara" -> arrayOf("Guadalajara, Jalisco Zona Centro", "20.6596988", "-103.3496092", "")
            "Chilpancingo" -> arrayOf("Chilpancingo de los Bravo, Guerrero Zona Centro Sur", "17.5542149", "-99.5048416", "android.resource://com.lorvirex.earthquake/raw/callout_region_centro_gro")
            else -> arrayOf("Ubicación desconocida, sin registro", "0.0", "0.0", "")
        }
    }

    /**
     * Checks the most recently stored location against the coverage area by building a Coordinate
     * and handing it to isInsideCoverage. Example: with a non-empty polygon and a stored location
     * outside it, the result is false; with an empty polygon it is true whatever the location.
     */
    fun isCurrentLocationCovered(context: Context): Boolean {
        // getLastLocation must give back at least two values here, because with fewer the indexing
        // on the next line throws an index exception instead of returning false.
        val loc = LocationStore.getLastLocation()
        // loc[0] and loc[1] go into Coordinate in the order they are stored, with no swap or
        // conversion here. The result is only correct if that order matches what Coordinate and
        // the polygon test expect.
        return isInsideCoverage(context, Coordinate(loc[0], loc[1]))
    }

    /**
     * Takes any coordinate, not only the stored one, so a caller can test a point built elsewhere
     * without touching LocationStore. The Context is used only to load the polygon.
     */
    fun isInsideCoverage(context: Context, coordinate: Coordinate): Boolean {
        // The polygon is requested on every call, and this object keeps no copy of it, so whatever
        // loadCoveragePolygon returns at the moment of the call decides the result.
        val polygon = Coordinate.loadCoveragePolygon(context)
        // Without a coverage area every location counts as covered.
        if (polygon.isEmpty()) return true
        // Reached only when the polygon has at least one point. The boolean comes straight from
        // GeoUtils.isPointInPolygon, with the true flag passed through unchanged, and nothing here
        // adjusts the answer for points on or near the polygon's edge.
        return GeoUtils.isPointInPolygon(coordinate, polygon, true)
    }
}
