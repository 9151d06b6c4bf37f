package app.talnovik.stations

import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.util.talnovik.model.Easas
import com.lorvirex.earthquake.util.talnovik.model.Esdeca
import com.lorvirex.earthquake.util.talnovik.model.Esrepe
import com.lorvirex.earthquake.util.talnovik.model.Region
import com.lorvirex.earthquake.util.talnovik.model.State

object StationRegistry {

    // City Alert Stations (Easas)
    val cityStations = mapOf(
        40101 to Easas(
            number = 40101,
            id = "cMX01",
            legacyId = "MEX",
            shortName = "Mex",
            displayName = "Ciudad de México",
            state = State.CDMX,
            realCoordinate = Coordinate(19.38714, -99.15771),
            criteriaCoordinate = Coordinate(19.43266, -99.13327),
            coverageRadiusInKm = 50.0f
        ),
        40102 to Easas(
            number = 40102,
            id = "cMX02",
            legacyId = "MEX",
            shortName = "CNPD",
            displayName = "CENAPRED",
            state = State.CDMX,
            realCoordinate = Coordinate(19.314858, -99.174865),
            criteriaCoordinate = Coordinate(19.43266, -99.13327),
            coverageRadiusInKm = 50.0f
        ),
        40103 to Easas(
            number = 40103,
            id = "cMX03",
            legacyId = "MEX",
            shortName = "C5",
            displayName = "C5 CDMX",
            state = State.CDMX,
            realCoordinate = Coordinate(19.424536, -99.118108),
            criteriaCoordinate = Coordinate(19.43266, -99.13327),
            coverageRadiusInKm = 50.0f
        ),
        41101 to Easas(
            number = 41101,
            id = "cGR01",
            legacyId = "CHI",
            shortName = "Chi",
            displayName = "Chilpancingo",
            state = State.GUERRERO,
            realCoordinate = Coordinate(17.53542, -99.49944),
            criteriaCoordinate = Coordinate(17.55154, -99.50059),
            coverageRadiusInKm = 60.0f
        ),
        41102 to Easas(
            number = 41102,
            id = "cGR02",
            legacyId = "ACA",
            shortName = "Aca",
            displayName = "Acapulco",
            state = State.GUERRERO,
            realCoordinate = Coordinate(16.86917, -99.89293),
            criteriaCoordinate = Coordinate(16.84835, -99.90758),
            coverageRadiusInKm = 60.0f
        ),
        42101 to Easas(
            number = 42101,
            id = "cOX01",
            legacyId = "OAX",
            shortName = "Oax",
            displayName = "Oaxaca",
            state = State.OAXACA,
            realCoordinate = Coordinate(17.05115, -96.72295),
            criteriaCoordinate = Coordinate(17.06142, -96.72419),
            coverageRadiusInKm = 115.0f
        ),
        43101 to Easas(
            number = 43101,
            id = "cMC01",
            legacyId = "MOR",
            shortName = "Mor",
            displayName = "Morelia",
            state = State.MICHOACAN,
            realCoordinate = Coordinate(19.702071, -101.192894),
            criteriaCoordinate = Coordinate(19.70245, -101.19254),
            coverageRadiusInKm = 60.0f
        ),
        44101 to Easas(
            number = 44101,
            id = "cCL01",
            legacyId = "COL",
            shortName = "Col",
            displayName = "Colima",
            state = State.COLIMA,
            realCoordinate = Coordinate(19.23427, -103.7065),
            criteriaCoordinate = Coordinate(19.24342, -103.72847),
            coverageRadiusInKm = 90.0f
        ),
        44102 to Easas(
            number = 44102,
            id = "cCL02",
            legacyId = "COL",
            shortName = "C5Col",
            displayName = "C5 Colima",
            state = State.COLIMA,
            realCoordinate = Coordinate(19.244063, -103.71317),
            criteriaCoordinate = Coordinate(19.24342, -103.72847),
            coverageRadiusInKm = 90.0f
        ),
        45101 to Easas(
            number = 45101,
            id = "cJL01",
            legacyId = "GDL",
            shortName = "Gdl",
            displayName = "Guadalajara",
            state = State.JALISCO,
            realCoordinate = Coordinate(20.62926, -103.33643),
            criteriaCoordinate = Coordinate(20.67521, -103.34735),
            coverageRadiusInKm = 60.0f
        ),
        46101 to Easas(
            number = 46101,
            id = "cPB01",
            legacyId = "PUE",
            shortName = "Pue",
            displayName = "Puebla",
            state = State.PUEBLA,
            realCoordinate = Coordinate(19.04531, -98.19902),
            criteriaCoordinate = Coordinate(19.04368, -98.19818),
            coverageRadiusInKm = 60.0f
        ),
        47101 to Easas(
            number = 47101,
            id = "cMR01",
            legacyId = "CVA",
            shortName = "Cvca",
            displayName = "Cuernavaca",
            state = State.MORELOS,
            realCoordinate = Coordinate(18.959409, -99.232145),
            criteriaCoordinate = Coordinate(18.92176, -99.23446),
            coverageRadiusInKm = 35f
        ),
        48101 to Easas(
            number = 48101,
            id = "cEM01",
            legacyId = "TOL",
            shortName = "EdoMex",
            displayName = "Estado de México",
            state = State.EDOMEX,
            realCoordinate = Coordinate(19.303914, -99.560739),
            criteriaCoordinate = Coordinate(19.28962, -99.65217),
            coverageRadiusInKm = 35f
        )
    )

    // One main station per short code
    val stationsByCode = mapOf(
        "MEX" to cityStations[40101]!!,
        "CHI" to cityStations[41101]!!,
        "ACA" to cityStations[41102]!!,
        "OAX" to cityStations[42101]!!,
        "MOR" to cityStations[43101]!!,
        "COL" to cityStations[44101]!!,
        "GDL" to cityStations[45101]!!,
        "PUE" to cityStations[46101]!!,
        "CVA" to cityStations[47101]!!,
        "TOL" to cityStations[48101]!!
    )

    // Repeater Stations (Esrepe)
    private val repeaters = mapOf(
        41301 to Esrepe(41301, "rGR01", "R1-Zitepec", State.GUERRERO, Coordinate(17.70099, -98.74409)),
        41302 to Esrepe(41302, "rGR02", "R2-Alquitrán", State.GUERRERO, Coordinate(17.42286, -99.52309)),
        41303 to Esrepe(41303, "rGR03", "R3-Frontera", State.GUERRERO, Coordinate(17.56598, -99.46616)),
        41304 to Esrepe(41304, "rGR04", "R4-Veladero", State.GUERRERO, Coordinate(16.91193, -99.89660)),
        41305 to Esrepe(41305, "rGR05", "R5-Marquelia", State.GUERRERO, Coordinate(16.59523, -98.81599)),
        41306 to Esrepe(41306, "rGR06", "R6-Pénjamo", State.GUERRERO, Coordinate(17.01392, -100.11742)),
        41307 to Esrepe(41307, "rGR07", "R7-Tetitlán", State.GUERRERO, Coordinate(17.16214, -100.63043)),
        41308 to Esrepe(41308, "rGR08", "R8-Papanoa", State.GUERRERO, Coordinate(17.29717, -101.04279)),
        41309 to Esrepe(41309, "rGR09", "R9-Leyva", State.GUERRERO, Coordinate(17.64847, -101.58230)),
        41310 to Esrepe(41310, "rGR10", "R10-Huizteco", State.GUERRERO, Coordinate(18.59675, -99.59796)),
        41311 to Esrepe(41311, "rGR11", "R11-Zacapostepec", State.GUERRERO, Coordinate(18.04321, -99.90873)),
        41312 to Esrepe(41312, "rGR12", "R12-Cerro Negro", State.GUERRERO, Coordinate(18.42154, -99.98237)),
        41313 to Esrepe(41313, "rGR13", "R13-Las Vigas", State.GUERRERO, Coordinate(16.679383, -98.44528056)),
        42301 to Esrepe(42301, "rOX01", "R1-Jicaltepec", State.OAXACA, Coordinate(16.38920, -98.04140)),
        42302 to Esrepe(42302, "rOX02", "R2-La Virgen", State.OAXACA, Coordinate(16.23880, -97.21663)),
        42303 to Esrepe(42303, "rOX03", "R3-Puerto Angel", State.OAXACA, Coordinate(15.66288, -96.49927)),
        42304 to Esrepe(42304, "rOX04", "R4-Cieneguilla", State.OAXACA, Coordinate(16.20480, -96.41342)),
        42305 to Esrepe(42305, "rOX05", "R5-Tenango", State.OAXACA, Coordinate(16.26784, -95.59278)),
        42306 to Esrepe(42306, "rOX06", "R6-Corral de Piedra", State.OAXACA, Coordinate(17.17457, -96.65342)),
        42307 to Esrepe(42307, "rOX07", "R7-Humo Chico", State.OAXACA, Coordinate(17.56843, -96.49979)),
        42308 to Esrepe(42308, "rOX08", "R8-El Venado", State.OAXACA, Coordinate(17.35862, -97.94788)),
        42309 to Esrepe(42309, "rOX09", "R9-Yucudaa", State.OAXACA, Coordinate(17.58630, -97.41789)),
        42310 to Esrepe(42310, "rOX10", "R10-Tequixtepec", State.OAXACA, Coordinate(18.04529, -97.69287)),
        42311 to Esrepe(42311, "rOX11", "R11-Cuajimoloyas", State.OAXACA, Coordinate(17.11383, -96.45668)),
        42312 to Esrepe(42312, "rOX12", "R12-Vigastepec", State.OAXACA, Coordinate(18.17493, -97.03688)),
        43301 to Esrepe(43301, "rMC01", "R1-Parritas", State.MICHOACAN, Coordinate(18.34632, -102.34539)),
        43302 to Esrepe(43302, "rMC02", "R2-Huahua", State.MICHOACAN, Coordinate(18.18252, -103.01479)),
        43303 to Esrepe(43303, "rMC03", "R3-Maruata", State.MICHOACAN, Coordinate(18.29097, -103.38023)),
        43304 to Esrepe(43304, "rMC04", "R4-Las Ratas", State.MICHOACAN, Coordinate(18.61249, -103.62922)),
        44301 to Esrepe(44301, "rCL01", "R1-La Escondida", State.COLIMA, Coordinate(19.05987, -103.82371)),
        44302 to Esrepe(44302, "rCL02", "R2-El Toro", State.COLIMA, Coordinate(19.14871, -104.40399)),
        45301 to Esrepe(45301, "rJL01", "R1-El Nevado", State.JALISCO, Coordinate(19.56564, -103.61671)),
        45302 to Esrepe(45302, "rJL02", "R2-Ceinco", State.JALISCO, Coordinate(20.59394, -103.46968)),
        45303 to Esrepe(45303, "rJL03", "R3-Guaguantón", State.JALISCO, Coordinate(19.63449, -104.94679)),
        45304 to Esrepe(45304, "rJL04", "R4-Chacala", State.JALISCO, Coordinate(20.42561, -105.45584)),
        47301 to Esrepe(47301, "rMR01", "R1-Chichinautzin", State.MORELOS, Coordinate(19.08809, -99.14873))
    )

    // Local Alert Stations (Esdeca)
    val localStations = mapOf(
        // Colima
        44201 to Esdeca(44201, "CL01", "Ojo de Agua", Region.COSTA_MICH_COL, State.COLIMA, Coordinate(18.8195, -103.6982)),
        44202 to Esdeca(44202, "CL02", "Cofradía de Juárez", Region.COSTA_COL, State.COLIMA, Coordinate(18.9592, -103.9612)),
        44203 to Esdeca(44203, "CL03", "Las Adjuntas", Region.COSTA_COL, State.COLIMA, Coordinate(19.0566, -104.2240)),
        44204 to Esdeca(44204, "CL04", "La Central", Region.COSTA_JAL_COL, State.JALISCO, Coordinate(19.1544, -104.4495)),
        44205 to Esdeca(44205, "CL05", "Colimilla", Region.COSTA_JAL_COL, State.JALISCO, Coordinate(19.1911, -104.6802)),

        // Guerrero
        41201 to Esdeca(41201, "GR01", "Papanoa", Region.PETATLAN_GRO, State.GUERRERO, Coordinate(17.2972, -101.0428)),
        41202 to Esdeca(41202, "GR02", "El Veinte", Region.ATOYAC_GRO, State.GUERRERO, Coordinate(17.2173, -100.7878)),
        41203 to Esdeca(41203, "GR03", "Tetitlán", Region.ATOYAC_GRO, State.GUERRERO, Coordinate(17.1621, -100.6304)),
        41204 to Esdeca(41204, "GR04", "Cacalutla", Region.ATOYAC_GRO, State.GUERRERO, Coordinate(17.1256, -100.3504)),
        41205 to Esdeca(41205, "GR05", "Pénjamo", Region.ATOYAC_GRO, State.GUERRERO, Coordinate(17.0139, -100.1174)),
        41206 to Esdeca(41206, "GR06", "El Jardín", Region.ACAPULCO_GRO, State.GUERRERO, Coordinate(16.8826, -99.9450)),
        41207 to Esdeca(41207, "GR07", "San Pedro", Region.ACAPULCO_GRO, State.GUERRERO, Coordinate(16.8303, -99.7321)),
        41208 to Esdeca(41208, "GR08", "El Cortés", Region.SAN_MARCOS_GRO, State.GUERRERO, Coordinate(16.7804, -99.5011)),
        41209 to Esdeca(41209, "GR09", "Las Vigas", Region.SAN_MARCOS_GRO, State.GUERRERO, Coordinate(16.7587, -99.2331)),
        41210 to Esdeca(41210, "GR10", "El Carrizo", Region.COPALA_GRO, State.GUERRERO, Coordinate(16.6396, -99.0293)),
        41211 to Esdeca(41211, "GR11", "Marquelia", Region.COPALA_GRO, State.GUERRERO, Coordinate(16.5952, -98.8160)),
        41212 to Esdeca(41212, "GR12", "Huehuetán", Region.COSTA_GRO_OAX, State.GUERRERO, Coordinate(16.6360, -98.5661)),
        41213 to Esdeca(41213, "GR13", "Petatlán", Region.PETATLAN_GRO, State.GUERRERO, Coordinate(17.4962, -101.2491)),
        41214 to Esdeca(41214, "GR14", "Zihuatanejo", Region.ZIHUATANEJO_GRO, State.GUERRERO, Coordinate(17.6067, -101.4652)),
        41215 to Esdeca(41215, "GR15", "Pantla", Region.ZIHUATANEJO_GRO, State.GUERRERO, Coordinate(17.7422, -101.6315)),
        41216 to Esdeca(41216, "GR16", "Troncones", Region.ZIHUATANEJO_GRO, State.GUERRERO, Coordinate(17.7842, -101.7195)),
        41217 to Esdeca(41217, "GR17", "La Piedra", Region.COSTA_GRO_MICH, State.GUERRERO, Coordinate(17.9353, -101.8060)),
        41218 to Esdeca(41218, "GR18", "Joluta", Region.COSTA_GRO_MICH, State.GUERRERO, Coordinate(17.9920, -101.9229)),
        41219 to Esdeca(41219, "GR19", "Ciudad Altamirano", Region.ALTAMIRANO_GRO, State.GUERRERO, Coordinate(18.3692, -100.6833)),
        41220 to Esdeca(41220, "GR20", "Las Garzas", Region.ALTAMIRANO_GRO, State.GUERRERO, Coordinate(18.0683, -100.5230)),
        41221 to Esdeca(41221, "GR21", "Almoloya", Region.ALTAMIRANO_GRO, State.GUERRERO, Coordinate(18.3655, -100.1785)),
        41222 to Esdeca(41222, "GR22", "El Caracol", Region.GRO_CENTRO, State.GUERRERO, Coordinate(17.9586, -100.0215)),
        41223 to Esdeca(41223, "GR23", "Tonalapa del Río", Region.LIM_GRO_MOR, State.GUERRERO, Coordinate(18.3405, -99.6936)),
        41224 to Esdeca(41224, "GR24", "Mezcala", Region.GRO_CENTRO, State.GUERRERO, Coordinate(17.9251, -99.3727)),
        41225 to Esdeca(41225, "GR25", "Quetzalapa", Region.LIM_GRO_MOR, State.GUERRERO, Coordinate(18.3357, -99.1904)),
        41226 to Esdeca(41226, "GR26", "Olinalá", Region.LIM_GRO_PUE_OAX, State.GUERRERO, Coordinate(17.7738, -98.7204)),
        41227 to Esdeca(41227, "GR27", "Mitlalcingo", Region.GRO_CENTRO, State.GUERRERO, Coordinate(17.8299, -98.9854)),
        41228 to Esdeca(41228, "GR28", "Puerto Bálsamo", Region.PUERTO_BALSAMO, State.GUERRERO, Coordinate(17.9851, -101.2155)),
        41229 to Esdeca(41229, "GR29", "Providencia", Region.ACAPULCO_GRO, State.GUERRERO, Coordinate(17.0968, -99.8061)),
        41230 to Esdeca(41230, "GR30", "Las Mesas", Region.SAN_MARCOS_GRO, State.GUERRERO, Coordinate(17.0065, -99.4608)),
        41231 to Esdeca(41231, "GR31", "Ayutla", Region.SAN_MARCOS_GRO, State.GUERRERO, Coordinate(16.9615, -99.0893)),
        41232 to Esdeca(41232, "GR32", "Acatlán", Region.COPALA_GRO, State.GUERRERO, Coordinate(16.8113, -98.7422)),
        41233 to Esdeca(41233, "GR33", "San Gerónimo", Region.LIM_GRO_OAX, State.GUERRERO, Coordinate(16.8788, -98.3616)),

        // Jalisco
        45201 to Esdeca(45201, "JL01", "Agua Caliente", Region.COSTA_JAL_COL, State.JALISCO, Coordinate(19.3512, -104.8920)),
        45202 to Esdeca(45202, "JL02", "San Mateo", Region.COSTA_JAL, State.JALISCO, Coordinate(19.5721, -105.0839)),
        45203 to Esdeca(45203, "JL03", "Morelos", Region.COSTA_JAL, State.JALISCO, Coordinate(19.6749, -105.1788)),
        45204 to Esdeca(45204, "JL04", "La Pintada", Region.COSTA_JAL, State.JALISCO, Coordinate(19.9017, -105.3177)),
        45205 to Esdeca(45205, "JL05", "El Portezuelo", Region.COSTA_JAL, State.JALISCO, Coordinate(20.0296, -105.4783)),
        45206 to Esdeca(45206, "JL06", "Llano Grande", Region.VALLARTA_JAL, State.JALISCO, Coordinate(20.3098, -105.4799)),

        // Michoacán
        43201 to Esdeca(43201, "MC01", "La Villita", Region.COSTA_GRO_MICH, State.MICHOACAN, Coordinate(18.0454, -102.1892)),
        43202 to Esdeca(43202, "MC02", "Las Peñas", Region.PLAYA_AZUL_MICH, State.MICHOACAN, Coordinate(18.0246, -102.4986)),
        43203 to Esdeca(43203, "MC03", "Caleta de Campos", Region.CALETA_MICH, State.MICHOACAN, Coordinate(18.0856, -102.7531)),
        43204 to Esdeca(43204, "MC04", "El Herradero", Region.CALETA_MICH, State.MICHOACAN, Coordinate(18.2092, -103.0005)),
        43205 to Esdeca(43205, "MC05", "Maruata", Region.MARUATA_MICH, State.MICHOACAN, Coordinate(18.2884, -103.3456)),
        43206 to Esdeca(43206, "MC06", "El Duin", Region.MARUATA_MICH, State.MICHOACAN, Coordinate(18.4642, -103.5403)),
        43207 to Esdeca(43207, "MC07", "San Telmo", Region.COSTA_MICH_COL, State.MICHOACAN, Coordinate(18.6255, -103.6675)),
        43208 to Esdeca(43208, "MC08", "El Infiernillo", Region.LIM_GRO_MICH, State.MICHOACAN, Coordinate(18.2698, -101.8948)),
        43209 to Esdeca(43209, "MC09", "San Jerónimo", Region.LIM_GRO_MICH, State.MICHOACAN, Coordinate(18.5352, -101.3237)),

        // Oaxaca
        42201 to Esdeca(42201, "OX01", "Llano Grande", Region.COSTA_GRO_OAX, State.OAXACA, Coordinate(16.3064, -98.4430)),
        42202 to Esdeca(42202, "OX02", "Mártires de Tacubaya", Region.COSTA_GRO_OAX, State.OAXACA, Coordinate(16.5394, -98.2522)),
        42203 to Esdeca(42203, "OX03", "Llanos Amuzgos", Region.LIM_GRO_OAX, State.OAXACA, Coordinate(16.6726, -98.0484)),
        42204 to Esdeca(42204, "OX04", "Huazolotitlán", Region.PINOTEPA_OAX, State.OAXACA, Coordinate(16.2957, -97.9099)),
        42205 to Esdeca(42205, "OX05", "Tututepec", Region.PINOTEPA_OAX, State.OAXACA, Coordinate(16.1386409, -97.6009794)),
        42206 to Esdeca(42206, "OX06", "La Virgen", Region.PTO_ESCONDIDO_OAX, State.OAXACA, Coordinate(16.2388, -97.2166)),
        42207 to Esdeca(42207, "OX07", "Mixtepec", Region.PTO_ESCONDIDO_OAX, State.OAXACA, Coordinate(15.9764, -97.0695)),
        42208 to Esdeca(42208, "OX08", "Rivera Tonameca", Region.HUATULCO_OAX, State.OAXACA, Coordinate(15.7966, -96.7195)),
        42209 to Esdeca(42209, "OX09", "Puerto Angel", Region.HUATULCO_OAX, State.OAXACA, Coordinate(15.6629, -96.4993)),
        42210 to Esdeca(42210, "OX10", "Tangolunda", Region.HUATULCO_OAX, State.OAXACA, Coordinate(15.7771, -96.0946)),
        42211 to Esdeca(42211, "OX11", "Huamelula", Region.SALINA_CRUZ_OAX, State.OAXACA, Coordinate(16.0219, -95.6664)),
        42212 to Esdeca(42212, "OX12", "Mazatán", Region.SALINA_CRUZ_OAX, State.OAXACA, Coordinate(16.1231, -95.4228)),
        42213 to Esdeca(42213, "OX13", "Tenango", Region.SALINA_CRUZ_OAX, State.OAXACA, Coordinate(16.2678, -95.5928)),
        42214 to Esdeca(42214, "OX14", "La Reforma", Region.SALINA_CRUZ_OAX, State.OAXACA, Coordinate(16.4007, -95.7628)),
        42215 to Esdeca(42215, "OX15", "Corral de Piedra", Region.OAX_CENTRO, State.OAXACA, Coordinate(17.1746, -96.6534)),
        42216 to Esdeca(42216, "OX16", "Teojomulco", Region.OAX_CENTRO, State.OAXACA, Coordinate(16.5921, -97.2252)),
        42217 to Esdeca(42217, "OX17", "Sola de Vega", Region.OAX_CENTRO, State.OAXACA, Coordinate(16.4878, -96.9843)),
        42218 to Esdeca(42218, "OX18", "Guixe", Region.OAX_CENTRO, State.OAXACA, Coordinate(16.4716, -96.7027)),
        42219 to Esdeca(42219, "OX19", "Cieneguilla", Region.OAX_CENTRO, State.OAXACA, Coordinate(16.2048, -96.4134)),
        42220 to Esdeca(42220, "OX20", "Yacudaa", Region.HUAJUAPAN_OAX, State.OAXACA, Coordinate(17.5863, -97.4179)),
        42221 to Esdeca(42221, "OX21", "El Venado", Region.HUAJUAPAN_OAX, State.OAXACA, Coordinate(17.3586, -97.9479)),
        42222 to Esdeca(42222, "OX22", "Vista Hermosa", Region.HUAJUAPAN_OAX, State.OAXACA, Coordinate(17.9658, -98.0695)),
        42223 to Esdeca(42223, "OX23", "Tecomatlán", Region.OAX_CENTRO, State.OAXACA, Coordinate(17.3917, -97.2755)),
        42224 to Esdeca(42224, "OX24", "Humo Chico", Region.OAX_CENTRO, State.OAXACA, Coordinate(17.5684, -96.4998)),
        42225 to Esdeca(42225, "OX25", "Cerro de Oro", Region.TUXTEPEC_OAX, State.OAXACA, Coordinate(18.0077, -96.2709)),
        42226 to Esdeca(42226, "OX26", "Temazcal", Region.TUXTEPEC_OAX, State.OAXACA, Coordinate(18.2299, -96.4098)),
        42227 to Esdeca(42227, "OX27", "Santiago Chazumba", Region.LIM_OAX_PUE, State.OAXACA, Coordinate(18.1980, -97.6760)),
        42228 to Esdeca(42228, "OX28", "Piedra Grande", Region.OAX_CENTRO, State.OAXACA, Coordinate(16.5626, -97.5382)),
        42230 to Esdeca(42230, "OX30", "Tequistepec", Region.LIM_OAX_PUE, State.OAXACA, Coordinate(18.0453, -97.6929)),
        42231 to Esdeca(42231, "OX31", "Cuajimoloyas", Region.OAX_CENTRO, State.OAXACA, Coordinate(17.1138, -96.4567)),
        42232 to Esdeca(42232, "OX32", "Tamazulapam", Region.OAX_CENTRO, State.OAXACA, Coordinate(17.5626, -96.0610)),
        42233 to Esdeca(42233, "OX33", "Constitución", Region.LIM_VER_OAX, State.OAXACA, Coordinate(17.3415, -95.3738)),
        42234 to Esdeca(42234, "OX34", "Lachiguiri", Region.ISTMO_OAX_CHIS, State.OAXACA, Coordinate(16.6873, -95.5235)),
        42235 to Esdeca(42235, "OX35", "Mixtequilla", Region.ISTMO_OAX_CHIS, State.OAXACA, Coordinate(16.3749, -95.2727)),
        42236 to Esdeca(42236, "OX36", "Palma Sola", Region.ISTMO_OAX_CHIS, State.OAXACA, Coordinate(16.7415, -95.0945)),
        42237 to Esdeca(42237, "OX37", "Santa Lucía", Region.OAX_CENTRO, State.OAXACA, Coordinate(17.0651, -96.7035)),
        42238 to Esdeca(42238, "OX38", "Tlachichilco", Region.LIM_GRO_PUE_OAX, State.OAXACA, Coordinate(17.6225, -98.3442)),
        42239 to Esdeca(42239, "OX39", "Vigastepec", Region.LIM_OAX_PUE, State.OAXACA, Coordinate(18.1749, -97.0369)),

        // Puebla
        46201 to Esdeca(46201, "PB01", "Pilcaya", Region.PUE, State.PUEBLA, Coordinate(18.2411, -98.7064)),
        46202 to Esdeca(46202, "PB02", "Tehuitzingo", Region.PUE, State.PUEBLA, Coordinate(18.3355, -98.2621)),
        46203 to Esdeca(46203, "PB03", "Tepeji", Region.PUE, State.PUEBLA, Coordinate(18.6898, -97.6584)),
        46204 to Esdeca(46204, "PB04", "Tlacotepec", Region.PUE, State.PUEBLA, Coordinate(18.5889, -97.9122)),
        46205 to Esdeca(46205, "PB05", "Tehuacán", Region.PUE, State.PUEBLA, Coordinate(18.4805, -97.3721))
    )

    /**
     * Returns every city station keyed by numeric id, including those whose shortCode is shared
     * with another entry. Three stations use "MEX" (40101, 40102, 40103) and two use "COL" (44101,
     * 44102). Callers that need all sites for a city should filter this map by shortCode rather
     * than using getStationsByCode. A lookup for an id that is not listed returns null.
     */
    fun getCityStations(): Map<Int, Easas> = cityStations
    /**
     * Returns exactly one station per short code, so it cannot reach secondary stations. For "MEX"
     * it always gives 40101, never CENAPRED (40102) or C5 CDMX (40103), and for "COL" it gives
     * 44101, not C5 Colima (44102). The codes present are MEX, CHI, ACA, OAX, MOR, COL, GDL, PUE,
     * CVA and TOL, which are ten entries built from thirteen city stations. A code outside that
     * set, including a lower-case spelling, returns null because String keys compare
     * case-sensitively. When a city station with a new shortCode is added to cityStations, it must
     * also be added here, or this lookup will not find it.
     */
    fun getStationsByCode(): Map<String, Easas> = stationsByCode
    /**
     * Returns the local stations keyed by numeric id, not by their text code. To find "OX05", look
     * up 42205 or search the values. The ids are not contiguous; in Oaxaca, for example, 42228 is
     * followed by 42230. Callers should therefore not derive ids by counting or assume a range is
     * fully populated. Region and state are independent fields, and one region can span stations
     * in two states: COSTA_JAL_COL includes CL04 and CL05 in Jalisco and JL01, and COSTA_MICH_COL
     * includes CL01 in Colima and MC07 in Michoacán. Grouping by region can therefore cross state
     * lines.
     */
    fun getLocalStations(): Map<Int, Esdeca> = localStations
}
