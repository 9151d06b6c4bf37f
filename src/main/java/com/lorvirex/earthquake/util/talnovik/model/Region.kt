/*
 * Lists fixed regions, each pairing a Spanish display name with an android.resource Uri to a raw
 * callout resource in the com.lorvirex.earthquake package. As a Parcelable it writes only its
 * constant name, and CREATOR maps that name back with valueOf. This lets Esdeca embed a Region as
 * a single string within its own Parcel layout.
 */
package com.lorvirex.earthquake.util.talnovik.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class Region(val displayName: String, val callout: Uri) : Parcelable {
    /**
     * Each Uri is parsed once, when the enum class loads. The raw resource name is written out
     * separately and does not always follow the constant name: ALTAMIRANO_GRO points to
     * callout_region_cd_altamirano_gro. Renaming a constant therefore does not move its callout.
     */
    VALLARTA_JAL("Puerto Vallarta, Jalisco", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_pto_vallarta_jal")),
    COSTA_JAL("Costa de Jalisco", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_costa_jal")),
    COSTA_JAL_COL("Costa de Jalisco y Colima", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_costa_jal_col")),
    COSTA_COL("Costa de Colima", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_costa_col")),
    COSTA_MICH_COL("Costa de Michoacán y Colima", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_costa_mich_col")),
    MARUATA_MICH("Maruata, Michoacán", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_maruata_mich")),
    CALETA_MICH("Caleta de Campos, Michoacán", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_caleta_mich")),
    PLAYA_AZUL_MICH("Playa Azul, Michoacán", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_playa_azul_mich")),
    LIM_GRO_MICH("Límite de Guerrero y Michoacán", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_lim_gro_mich")),
    COSTA_GRO_MICH("Costa de Guerrero y Michoacán", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_costa_gro_mich")),
    ZIHUATANEJO_GRO("Zihuatanejo, Guerrero", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_zihuatanejo_gro")),
    PETATLAN_GRO("Petatlán, Guerrero", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_petatlan_gro")),
    ATOYAC_GRO("Atoyac, Guerrero", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_atoyac_gro")),
    ACAPULCO_GRO("Acapulco, Guerrero", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_acapulco_gro")),
    SAN_MARCOS_GRO("San Marcos, Guerrero", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_san_marcos_gro")),
    COPALA_GRO("Copala, Guerrero", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_copala_gro")),
    LIM_GRO_OAX("Límite de Guerrero y Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_lim_gro_oax")),
    LIM_GRO_PUE_OAX("Límite de Guerrero, Puebla y Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_lim_gro_pue_oax")),
    COSTA_GRO_OAX("Costa de Guerrero y Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_costa_gro_oax")),
    LIM_GRO_MOR("Límite de Guerrero y Morelos", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_lim_gro_mor")),
    GRO_CENTRO("Centro de Guerrero", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_centro_gro")),
    ALTAMIRANO_GRO("Ciudad Altamirano, Guerrero", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_cd_altamirano_gro")),
    PUERTO_BALSAMO("Puerto Bálsamo, Guerrero", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_pto_balsamo_gro")),
    PUE("Puebla", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_pue")),
    PINOTEPA_OAX("Pinotepa Nacional, Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_pinotepa_oax")),
    PTO_ESCONDIDO_OAX("Puerto Escondido, Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_pto_escondido_oax")),
    HUATULCO_OAX("Huatulco, Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_huatulco_oax")),
    SALINA_CRUZ_OAX("Salina Cruz, Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_salina_cruz_oax")),
    ISTMO_OAX_CHIS("Istmo de Oaxaca y Chiapas", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_istmo_oax_chis")),
    LIM_VER_OAX("Límite de Veracruz y Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_lim_ver_oax")),
    OAX_CENTRO("Centro de Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_centro_oax")),
    HUAJUAPAN_OAX("Huajuapan de León, Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_huajuapan_oax")),
    LIM_OAX_PUE("Límite de Oaxaca y Puebla", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_lim_oax_pue")),
    TUXTEPEC_OAX("Tuxtepec, Oaxaca", Uri.parse("android.resource://com.lorvirex.earthquake/raw/callout_region_tuxtepec_oax"));

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the enum constant name, for example "PUE", rather than displayName or the ordinal.
     * The Uri is not written because it comes back with the constant on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Region> {
        /**
         * valueOf matches the exact constant name: "COSTA_COL" returns COSTA_COL, while a name
         * that no constant has throws IllegalArgumentException. A null string fails at the !!.
         * Renaming a constant therefore changes the string that the writer and reader must agree
         * on.
         */
        override fun createFromParcel(parcel: Parcel): Region {
            return valueOf(parcel.readString()!!)
        }

        /**
         * The returned array holds size nulls, which is what Parcelable.Creator returns for typed
         * array reads.
         */
        override fun newArray(size: Int): Array<Region?> {
            return arrayOfNulls(size)
        }
    }
}
