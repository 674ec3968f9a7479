/*
 * An OkHttp interceptor that answers matching requests with bundled JSON instead of calling the
 * network. The constructor builds one handler object per endpoint and keeps them in an ordered
 * list. For each request, intercept takes the URL path and asks each handler in turn for a
 * RequestProperty. The first property returned names the file that DataUtils.loadJsonAsset reads,
 * and BaseRequest wraps that text into a Response. BaseRequest handlers match by plain substring
 * and RegexBaseRequest handlers by whole-path regex, so list order decides the winner when several
 * handlers could match. A request that matches no handler goes down the chain unchanged.
 */
package com.drarato.compass.network

import android.content.Context
import com.drarato.compass.util.DataUtils
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Index into the eight-entry variant array in PatientDetailsDocSection60Response, so only 0
 * through 7 are valid. Any other value throws while MockInterceptor is being constructed, because
 * the constructor builds every handler at once.
 */
private val FILE_NUMBER = 5

/**
 * context is kept for the life of the interceptor and is used only to load the mock assets.
 */
class MockInterceptor(private val context: Context) : Interceptor {

    /**
     * fileName is passed unchanged to DataUtils.loadJsonAsset. BaseRequest reads only urlPath,
     * as a case-sensitive substring; RegexBaseRequest reads only regex. The empty default urlPath
     * is contained in every string, so a BaseRequest property left without one matches every path.
     */
    data class RequestProperty(val fileName: String, val urlPath: String = "", val regex: Regex? = null)

    /**
     * Reads the asset through DataUtils.loadJsonAsset on every matched request and returns the
     * text as is; nothing is cached here.
     */
    private fun getResponseStringMessageFromMockFile(fileName: String): String {
        val responseString = DataUtils.loadJsonAsset(context, fileName)
        return responseString
    }

    /**
     * Subclasses fill requestProperties and code in their init blocks. Those run after this
     * class's property initializers, so the subclass values replace the defaults. The class is
     * inner so it can reach the outer context through getResponseStringMessageFromMockFile.
     */
    private open inner class BaseRequest {

        /**
         * Candidates in priority order. The first one whose urlPath occurs in the path is
         * returned, so an empty list never matches.
         */
        var requestProperties: List<RequestProperty> = emptyList()
        /**
         * HTTP status for every response this handler builds. It is 200 unless a subclass assigns
         * another value in init.
         */
        var code: Int = 200

        /**
         * Case-sensitive substring test against the path only, without host or query. With urlPath
         * "dialysis/shifts", the path "/api/dialysis/shifts/today" matches and
         * "/api/Dialysis/Shifts" does not.
         */
        open fun getPropertyForUriPath(uriPath: String): RequestProperty? {
            for (i in requestProperties) {
                if (uriPath.contains(i.urlPath))
                    return i
            }
            return null
        }

        /**
         * Builds the reply from the property's file. chain.proceed is never called, so a matched
         * request does not reach the server.
         */
        fun response(chain: Interceptor.Chain, propertyForUriPath: RequestProperty): Response {
             return getResponse(getResponseStringMessageFromMockFile(propertyForUriPath.fileName), chain)
        }

        /**
         * Response.Builder.build() requires request, protocol and message, so all three are set
         * even though only the body carries the data. The JSON text fills both the status message
         * and the body, and both the media type and the header say application/json.
         */
        private fun getResponse(responseString: String, chain: Interceptor.Chain): Response {
            val response = Response.Builder()
                    .code(code)
                    .protocol(Protocol.HTTP_2)
                    .message(responseString)
                    .request(chain.request())
                    .body(responseString.toResponseBody("application/json".toMediaType()))
                    .addHeader("content-type", "application/json")
                    .build()
            return response
        }
    }

    /**
     * Handler whose properties are matched by regex against the entire path rather than by
     * substring.
     */
    private open inner class RegexBaseRequest() : BaseRequest() {
        lateinit var regex: Regex

        // Every property of a regex-based request must carry a pattern matched against the whole path.
        override fun getPropertyForUriPath(uriPath: String): RequestProperty? {
            // Regex.matches needs the whole path to fit, so a leading .*? absorbs any prefix, and
            // a pattern that ends in a fixed segment rejects anything after it. For example,
            // ".*?dashboard/shifts/[0-9]+" accepts "/api/dashboard/shifts/12" but not
            // "/api/dashboard/shifts/12/week".
            for (i in requestProperties) {
                if (i.regex == null)
                    // Thrown as soon as the scan reaches a property with no pattern, even if a
                    // later property would have matched. The message names the concrete handler
                    // class.
                    throw NullPointerException("Regex not set for ${this.javaClass.name} !!")
                if (i.regex.matches(uriPath))
                    return i
            }
            return null
        }
    }

    /**
     * Handlers in match priority order. The list is filled once in init and only read by intercept
     * afterwards.
     */
    private val requests: MutableList<BaseRequest>

    /**
     * Every handler is built here, so each Regex is compiled once per interceptor. Any failure in
     * a handler's init, such as an out-of-range FILE_NUMBER, surfaces from this constructor.
     */
    init {
        requests = ArrayList()
        // Order here is match order. WhatsNewAcknowledgedRequest sits before WhatsNewRequest
        // because "application/whatsnew" is also a substring of
        // ".../application/whatsnew/acknowledged". PendedOrdersRequest sits before
        // OrderDetailsRequest, whose bare "order" substring would otherwise claim
        // "/api/order/pending/patient/5/x".
        requests.addAll(listOf(DiagnosesSuggestionListResponse(), DiagnosesSearchListResponse(),
                FavoriteDiagnosesResponse(), RemovePendOrderResponse(), SignPendedOrdersResponse(),
                TokenRequest(), PendedOrdersRequest(), UserLocationsRequest(), ShiftsRequest(),
                DashboardShiftsRequest(), DashboardPhysicianInfoRequest(),
                UserSettingsRequest(), SaveUserSettingsRequest(), OrderDetailsRequest(),
                OrderSignRequest(), PatientsListRequest(), EulaRequest(), NotificationBannerRequest(),
                PlatformMinVersionRequest(),

                PatientDetailsDocumentStructureResponse(),
                PatientDetailsDialysisResponse(),
                PatientDetailsAllergyResponse(),
                PatientDetailsTreatmentsResponse(),
                PatientDetailsDiagnosisResponse(),
                PatientDetailsDiagnosisCategoriesResponse(),
                PatientDetailsHospitalisationResponse(),
                PatientDetailsHasResumableNoteResponse(),
                PatientDetailsAvailableNoteResponse(),
                PatientDetailsDocSection44Response(),
                PatientDetailsDocSection60Response(),
                PatientDetailsDocSection47Response(),
                PatientDetailsDocSection16Response(),
                PatientDetailsDocSection13Response(),
                PatientDetailsDocSection15Response(),
                PatientDetailsDocSection19Response(),
                PatientDetailsDocSection17Response(),
                PatientDetailsDocSection28Response(),
                PatientDetailsDocSignedNoteSummaryResponse(),
                PatientDetailsLabResultResponse(),
                PatientDetailsMedicationResponse(),
                PatientDetailsMedicationHomeResponse(),

                NoteDetailsBoneResponse(),
                NoteDetailsNoteDetailsResponse(),
                NoteDetailsOverviewResponse(),
                NoteDetailsPriorTreatmentsResponse(),
                NoteDetailsTreatmentAssessmentResponse(),
                NoteDetailsFluidAssessmentResponse(),
                NoteDetailsVitalsAssessmentResponse(),
                NoteDetailsAdequacyAssessmentResponse(),
                NoteDetailsVascularAccessAndInfectionResponse(),
                NoteDetailsAnemiaAssessmentResponse(),
                NoteDetailsNutritionalAssessmentResponse(),
                NoteDetailsPhysicalExamResponse(),
                NoteDetailsHomeMedicationsResponse(),
                NoteDetailsLastHospitalizationResponse(),
                NoteDetailsDiagnosesResponse(),
                NoteDetailsAdditionalDiagnosesResponse(),

                TcmNoteDetailsNoteDetailsResponse(),
                TcmNoteDetailsInitialPatientContactResponse(),
                TcmNoteDetailsHospitalizationSummaryResponse(),
                TcmNoteDetailsDiagnosesResponse(),
                TcmNoteDetailsMedicationsResponse(),
                TcmNoteDetailsExamResponse(),
                TcmNoteDetailsDialysisRxResponse(),
                TcmNoteDetailsCareCoordinationResponse(),
                TcmNoteDetailsEducationResponse(),
                TcmNoteDetailsImpressionAndPlanResponse(),
                TcmNoteDetailsMedicalDecisionMakingResponse(),

                DialysisRxResponse(),
                DialysisRxDetailsResponse(),
                AdequacyResponse(),
                MonthlyLabsResponse(),
                AdequacyDetailsResponse(),
                BoneResponse(),
                BoneDetailsResponse(),
                AccessResponse(),
                AccessDetailsResponse(),
                PdAccessDetailsResponse(),
                NutritionResponse(),
                NutritionDetailsResponse(),
                TreatmentsResponse(),
                TreatmentsDetailsResponse(),
                PdTreatmentsDetailsResponse(),
                HhdTreatmentsDetailsResponse(),
                ProvidersGetAllResponse(),
                HeartBeatResponse(),
                PatientPhotoResponse(),
                LabsRequest(),
                NoteOutputRequest(),
                NoteRevisionsRequest(),
                BoneChart1Response(),
                BoneChart2Response(),
                PdFluidChartResponse(),
                PdFluidDetailsResponse(),
                HdFluidDetailsResponse(),
                AnemiaResponse(),
                AnemiaChart1Response(),
                AccessChartResponse(),
                FluidResponse(),
                FluidChartResponse(),
                HdFluidChartResponse(),
                EditableOrderPropertiesResponse(),
                WhatsNewAcknowledgedRequest(),
                WhatsNewRequest(),
                BasicNoteStructureRequest(),
                CompNoteStructureRequest(),
                TcmNoteStructureRequest(),
                PendingErxResponse(),
                ValidateTcmNoteRequest(),
                PendOrderResponse(),
                ValidateOrderStatusResponse(),
                HhdNoteStructureRequest(),
                PdNoteStructureRequest(),
                RegisterProviderPushNotificationsRequest(),
                UnregisterProviderPushNotificationsRequest(),
                UnsignedNotesResponse(),
                CreateNoteResponse(),

                ImpressionCreateCard(),
                PhysicalExamCreateCard(),
                PatientHistoriesCreateCard(),
                HpNoteCreateCard(),
                ReviewOfSystemsCreateCard()
        ))
    }

    // Serves the first mock whose path matches; anything else goes on to the network.
    override fun intercept(chain: Interceptor.Chain): Response {
        // Only the path is matched, so the same mock answers for any host or query string.
        val uriPath = chain.request().url.toUri().path

        // The first handler that returns a property wins; later handlers are not consulted for
        // this request.
        for (req in requests) {
            req.getPropertyForUriPath(uriPath)?.let {
                return req.response(chain, it)
            }
        }

        // No handler matched, so the unchanged request continues down the chain.
        return chain.proceed(chain.request())
    }

    private inner class MaintenanceRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("maintenance", "roundingpatients/patientlist"))
            code = 502
        }
    }

    /**
     * Needs a numeric patient id followed by a slash. "/api/order/pending/patient/7/abc" and
     * ".../patient/7/" match, but "/api/order/pending/patient/7" does not.
     */
    private inner class PendedOrdersRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("pending_orders", regex = Regex(".*?order/pending/patient/[0-9]+/.*")))
        }
    }

    /**
     * Plain substring, so any path containing "dialysis/shifts" at any depth is served "shifts".
     */
    private inner class ShiftsRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("shifts", "dialysis/shifts"))
        }
    }

    /**
     * The id must end the path: "/api/dashboard/shifts/3" matches, while
     * "/api/dashboard/shifts/3/" does not.
     */
    private inner class DashboardShiftsRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("dashboard_shifts", regex = Regex(".*?dashboard/shifts/[0-9]+")))
        }
    }

    /**
     * Substring match, so longer paths such as "/api/dashboard/physicianinfo/extra" are served the
     * same file.
     */
    private inner class DashboardPhysicianInfoRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("dashboard_physician_info", "dashboard/physicianinfo"))
        }
    }

    private inner class UserSettingsRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("usersettings", "usersetting/usersettings"))
        }
    }

    private inner class SaveUserSettingsRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("save_usersettings", "usersetting/save"))
        }
    }

    /**
     * The bare substring "order" claims any path containing it that no earlier handler took, such
     * as "/api/order/99" or "/api/orders".
     */
    private inner class OrderDetailsRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("order_details", "order"))
        }
    }

    private inner class OrderSignRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("order_sign", regex = Regex(".*?order/pending/[0-9]+/.*")))
        }
    }

    private inner class PatientsListRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patients_list", "roundingpatients/patientlist"))
        }
    }

    /**
     * The leading slash is part of the substring, so "/api/token" and "/api/tokens/refresh" both
     * match but "/api/accesstoken" does not.
     */
    private inner class TokenRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("token", "/token"))
        }
    }

    private inner class UserLocationsRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("user_settings_locations", "/usersetting/locations"))
        }
    }

    private inner class EulaRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("eula", "application/eula"))
        }
    }

    private inner class NotificationBannerRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("notification_banner",  "application/notificationbanners"))
        }
    }

    /**
     * The five note-structure handlers share one shape and differ only in the fixed number after
     * notestructure/. For example, "/api/document/notestructure/40/12/x" is served
     * "basic_note_structure". A slash after the numeric id is required.
     */
    private inner class BasicNoteStructureRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("basic_note_structure",  regex = Regex(""".*?document/notestructure/40/[0-9]+/.*?""")))
        }
    }

    private inner class CompNoteStructureRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("comp_note_structure",  regex = Regex(""".*?document/notestructure/37/[0-9]+/.*?""")))
        }
    }

    private inner class TcmNoteStructureRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_structure",  regex = Regex(""".*?document/notestructure/102/[0-9]+/.*?""")))
        }
    }

    private inner class HhdNoteStructureRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("hhd_note_structure",  regex = Regex(""".*?document/notestructure/83/[0-9]+/.*?""")))
        }
    }

    private inner class PdNoteStructureRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("pd_note_structure",  regex = Regex(""".*?document/notestructure/84/[0-9]+/.*?""")))
        }
    }

    /**
     * Matches anything that continues past "document/output/", including an empty remainder.
     */
    private inner class NoteOutputRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_output",  regex = Regex(""".*?document/output/.*?""")))
        }
    }

    private inner class NoteRevisionsRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_revisions",  regex = Regex(""".*?document/revisions/.*?""")))
        }
    }

    private inner class PlatformMinVersionRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("platform_version", "application/platformversions"))
        }
    }

    private inner class TreatmentsScreenInvalidDataRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("treatments_screen_invalid_data",  regex = Regex(""".*?document/detail/60/[0-9]+/.*?""")))
        }
    }

    /**
     * Needs a numeric id and a following slash after detail/78, e.g.
     * "/api/document/detail/78/4/x".
     */
    private inner class LabsRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("labs",  regex = Regex(""".*?document/detail/78/[0-9]+/.*?""")))
        }
    }

    /**
     * Substring, so "/api/document/documentstructure/270" also matches, since it contains the
     * text.
     */
    private inner class PatientDetailsDocumentStructureResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_structure", "document/documentstructure/27"))
        }
    }

    /**
     * The trailing slash is part of the substring, so "/api/dialysis/current" on its own does not
     * match but "/api/dialysis/current/5" does.
     */
    private inner class PatientDetailsDialysisResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_dialysis", "dialysis/current/"))
        }
    }

    /**
     * Matches "allergy/" anywhere in the path, at any depth.
     */
    private inner class PatientDetailsAllergyResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_allergy", "allergy/"))
        }
    }

    private inner class PatientDetailsTreatmentsResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_treatments", "treatmentresult/"))
        }
    }

    private inner class PatientDetailsDiagnosisResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_diagnosis", "diagnosis/"))
        }
    }

    private inner class PatientDetailsDiagnosisCategoriesResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_diagnosis_categories", "diagnosis/categories/episodeofcare/"))
        }
    }

    private inner class PatientDetailsHospitalisationResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_hospitalisation", "hospitalization/"))
        }
    }

    /**
     * Anything after "document/hasresumablenotes/" is accepted, including nothing.
     */
    private inner class PatientDetailsHasResumableNoteResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_has_resumable_notes", regex = Regex(""".*?document/hasresumablenotes/.*""")))
        }
    }

    /**
     * Needs a numeric patient id, for example
     * "/api/notes/patient/3/available-notes/episodeofcare/E1".
     */
    private inner class PatientDetailsAvailableNoteResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("available_notes", regex = Regex(""".*?notes/patient/[0-9]+/available-notes/episodeofcare/.*""")))
        }
    }

    /**
     * The section handlers differ only in the number after the last fixed slash. The .*? between
     * the id and that number must cover at least one segment, and the tail .* accepts anything
     * after the number. So ".../section/27/5/x/44" and ".../section/27/5/x/440" match, but
     * ".../section/27/5/44" does not.
     */
    private inner class PatientDetailsDocSection44Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_section44", regex = Regex(""".*?document/section/27/[0-9]+/.*?/44.*""")))
        }
    }

    private inner class PatientDetailsDocSection60Response : RegexBaseRequest() {
        init {
            // Alternative mock files for this section; only the selected one is served.
            val responses = arrayOf("patient_details_document_section60",
                    "patient_details_document_section60_capd7x_2containers",
                    "patient_details_document_section60_capd7x_4containers",
                    "patient_details_document_section60_ccpd5x",
                    "patient_details_document_section60_hccpd_3containers",
                    "patient_details_document_section60_hhd3x",
                    "patient_details_document_section60_hhd6x",
                    "patient_details_document_section60_coming_soon"
            )
            // FILE_NUMBER (5) selects "patient_details_document_section60_hhd3x". Change FILE_NUMBER to
            // serve another variant.
            requestProperties = listOf(RequestProperty(responses[FILE_NUMBER], regex = Regex(""".*?document/section/27/[0-9]+/.*?/60.*""")))
        }
    }

    private inner class PatientDetailsDocSection47Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_section47", regex = Regex(""".*?document/section/27/[0-9]+/.*?/47.*""")))
        }
    }

    /**
     * A path such as ".../section/27/5/x/16/44" also fits the section-44 pattern. That handler is
     * earlier in the list, so it serves the request instead of this one.
     */
    private inner class PatientDetailsDocSection16Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_section16", regex = Regex(""".*?document/section/27/[0-9]+/.*?/16.*""")))
        }
    }

    private inner class PatientDetailsDocSection13Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_section13", regex = Regex(""".*?document/section/27/[0-9]+/.*?/13.*""")))
        }
    }

    private inner class PatientDetailsDocSection15Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_section15", regex = Regex(""".*?document/section/27/[0-9]+/.*?/15.*""")))
        }
    }

    private inner class PatientDetailsDocSection19Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_section19", regex = Regex(""".*?document/section/27/[0-9]+/.*?/19.*""")))
        }
    }

    private inner class PatientDetailsDocSection17Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_section17", regex = Regex(""".*?document/section/27/[0-9]+/.*?/17.*""")))
        }
    }

    private inner class PatientDetailsDocSection28Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_section28", regex = Regex(""".*?document/section/27/[0-9]+/.*?/28.*""")))
        }
    }

    /**
     * Needs a numeric patient id before "/episodeofcare/", with anything after it.
     */
    private inner class AdequacyResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("adequacy", regex = Regex(""".*?patientdetails/adequacy/patient/[0-9]+/episodeofcare/.*?""")))
        }
    }

    /**
     * Accepts anything after "labresult/monthly/patient/", numeric or not.
     */
    private inner class MonthlyLabsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("monthly_labs", regex = Regex(""".*?labresult/monthly/patient/.*?""")))
        }
    }

    /**
     * Same shape as the other document/detail handlers: a fixed number, a numeric id and a
     * trailing slash, e.g. "/api/document/detail/99/6/x".
     */
    private inner class AdequacyDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("adequacy_document_detail", regex = Regex(""".*?document/detail/99/[0-9]+/.*?""")))
        }
    }

    private inner class AccessResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("access_document_detail", regex = Regex(""".*?document/detail/98/[0-9]+/.*?""")))
        }
    }

    /**
     * "api/" is part of the pattern, so the path must contain "api/patientdetails/access/patient/"
     * with anything after it.
     */
    private inner class AccessDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("access", regex = Regex(""".*?api/patientdetails/access/patient/.*""")))
        }
    }

    /**
     * The hyphenated "pd-access" segment keeps this distinct from AccessDetailsResponse, whose
     * "access/patient/" pattern needs "patientdetails/" immediately before "access".
     */
    private inner class PdAccessDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("pd_access_details", regex = Regex(""".*?api/patientdetails/pd-access/patient/.*""")))
        }
    }

    private inner class DialysisRxResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("dialysis_rx_document_detail", regex = Regex(""".*?document/detail/100/[0-9]+/.*?""")))
        }
    }

    private inner class DialysisRxDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("dialysis_rx_details", regex = Regex(""".*?api/patientdetails/dialysisrx/patient/.*""")))
        }
    }

    private inner class BoneResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("bone_document_detail", regex = Regex(""".*?document/detail/64/[0-9]+/.*?""")))
        }
    }

    /**
     * Requires a numeric patient id followed by "/episodeofcare/".
     */
    private inner class BoneDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("bone", regex = Regex(""".*?api/patientdetails/bone/patient/[0-9]+/episodeofcare/.*?""")))
        }
    }

    private inner class NutritionResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("nutrition_document_detail", regex = Regex(""".*?document/detail/61/[0-9]+/.*?""")))
        }
    }

    private inner class NutritionDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("nutrition", regex = Regex(""".*?api/patientdetails/nutrition/patient/[0-9]+/episodeofcare/.*?""")))
        }
    }

    private inner class TreatmentsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("treatments_document_detail", regex = Regex(""".*?document/detail/60/[0-9]+/.*?""")))
        }
    }

    /**
     * Three properties on one handler, where the patient id at the end of the path picks the file
     * and the pattern must end there. "/x/api/patientdetails/PD-Treatments/patient/50000" is
     * served "pd_treatments". ".../patient/50001", or any trailing segment, matches none of them,
     * and the scan moves on to later handlers or the network.
     */
    private inner class PdTreatmentsDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(
                    RequestProperty("pd_treatments_no_data", regex = Regex(""".*?api/patientdetails/PD-Treatments/patient/40000""")),
                    RequestProperty("pd_treatments", regex = Regex(""".*?api/patientdetails/PD-Treatments/patient/50000""")),
                    RequestProperty("pd_treatments_few_data", regex = Regex(""".*?api/patientdetails/PD-Treatments/patient/60000""")))
        }
    }

    /**
     * resArr entries pair with patients 10000, 20000 and 30000 in that order. The path segment is
     * lowercase "hhd-treatments", and matching is case-sensitive.
     */
    private inner class HhdTreatmentsDetailsResponse : RegexBaseRequest() {
        init {
            val resArr = arrayOf("hhd_treatments_no_data",
                    "hhd_treatments_lot_of_data", "hhd_treatments_few_data")
            requestProperties = listOf(
                    RequestProperty(resArr[0], regex = Regex(""".*?api/patientdetails/hhd-treatments/patient/10000""")),
                    RequestProperty(resArr[1], regex = Regex(""".*?api/patientdetails/hhd-treatments/patient/20000""")),
                    RequestProperty(resArr[2], regex = Regex(""".*?api/patientdetails/hhd-treatments/patient/30000"""))
            )
        }
    }

    /**
     * Ends in a numeric id with nothing after it: "/api/patientdetails/treatment/patient/8"
     * matches and ".../patient/8/x" does not.
     */
    private inner class TreatmentsDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("treatments", regex = Regex(""".*?api/patientdetails/treatment/patient/[0-9]+""")))
        }
    }

    private inner class PatientDetailsDocSignedNoteSummaryResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_signednotesummary", "document/signednotesummary"))
        }
    }

    /**
     * Needs a numeric category id followed by a slash, e.g. "/api/labresult/category/2/x".
     */
    private inner class PatientDetailsLabResultResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_document_lab_result", regex = Regex(""".*?labresult/category/[0-9]+/.*?""")))
        }
    }

    private inner class PatientDetailsMedicationResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_treatment_medication", regex = Regex(""".*?medication/categories/patient/[0-9]+/medicationType/1/.*?""")))
        }
    }

    /**
     * The number right after "medication/" is free and the next segment must be 2, e.g.
     * "/api/medication/6/2/x".
     */
    private inner class PatientDetailsMedicationHomeResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_home_medications", regex = Regex(""".*?medication/[0-9]+/2/.*?""")))
        }
    }

    /**
     * The notesection handlers differ only in the second number, so ".../notesection/37/19/x" is
     * served "note_details_section19". A slash after that number is required, so
     * ".../notesection/37/19" matches none of them.
     */
    private inner class NoteDetailsBoneResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section19", regex = Regex(""".*?notesection/[0-9]+/19/.*?""")))
        }
    }

    private inner class NoteDetailsNoteDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section80", regex = Regex(""".*?notesection/[0-9]+/80/.*?""")))
        }
    }

    private inner class NoteDetailsOverviewResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section82", regex = Regex(""".*?notesection/[0-9]+/82/.*?""")))
        }
    }

    private inner class NoteDetailsPriorTreatmentsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section81", regex = Regex(""".*?notesection/[0-9]+/81/.*?""")))
        }
    }

    private inner class NoteDetailsTreatmentAssessmentResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section44", regex = Regex(""".*?notesection/[0-9]+/44/.*?""")))
        }
    }

    private inner class NoteDetailsFluidAssessmentResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section47", regex = Regex(""".*?notesection/[0-9]+/47/.*?""")))
        }
    }

    private inner class NoteDetailsVitalsAssessmentResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section117", regex = Regex(""".*?notesection/[0-9]+/117/.*?""")))
        }
    }

    private inner class NoteDetailsAdequacyAssessmentResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section13", regex = Regex(""".*?notesection/[0-9]+/13/.*?""")))
        }
    }

    private inner class NoteDetailsVascularAccessAndInfectionResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section15", regex = Regex(""".*?notesection/[0-9]+/15/.*?""")))
        }
    }

    private inner class NoteDetailsAnemiaAssessmentResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section16", regex = Regex(""".*?notesection/[0-9]+/16/.*?""")))
        }
    }

    private inner class NoteDetailsNutritionalAssessmentResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section17", regex = Regex(""".*?notesection/[0-9]+/17/.*?""")))
        }
    }

    private inner class NoteDetailsPhysicalExamResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section86", regex = Regex(""".*?notesection/[0-9]+/86/.*?""")))
        }
    }

    private inner class NoteDetailsHomeMedicationsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section84", regex = Regex(""".*?notesection/[0-9]+/84/.*?""")))
        }
    }

    private inner class NoteDetailsLastHospitalizationResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section83", regex = Regex(""".*?notesection/[0-9]+/83/.*?""")))
        }
    }

    private inner class NoteDetailsDiagnosesResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section85", regex = Regex(""".*?notesection/[0-9]+/85/.*?""")))
        }
    }

    private inner class NoteDetailsAdditionalDiagnosesResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("note_details_section146", regex = Regex(""".*?notesection/[0-9]+/146/.*?""")))
        }
    }

    private inner class TcmNoteDetailsNoteDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section80", regex = Regex(""".*?notesection/102/80/.*?""")))
        }
    }

    /**
     * Like the other notesection handlers, the first number is any digits and only the second
     * number selects the file.
     */
    private inner class TcmNoteDetailsInitialPatientContactResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section132", regex = Regex(""".*?notesection/[0-9]+/132/.*?""")))
        }
    }

    private inner class TcmNoteDetailsHospitalizationSummaryResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section133", regex = Regex(""".*?notesection/[0-9]+/133/.*?""")))
        }
    }

    private inner class TcmNoteDetailsDiagnosesResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section134", regex = Regex(""".*?notesection/[0-9]+/134/.*?""")))
        }
    }

    private inner class TcmNoteDetailsMedicationsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section135", regex = Regex(""".*?notesection/[0-9]+/135/.*?""")))
        }
    }

    private inner class TcmNoteDetailsExamResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section136", regex = Regex(""".*?notesection/[0-9]+/136/.*?""")))
        }
    }

    private inner class TcmNoteDetailsDialysisRxResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section137", regex = Regex(""".*?notesection/[0-9]+/137/.*?""")))
        }
    }

    private inner class TcmNoteDetailsCareCoordinationResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section138", regex = Regex(""".*?notesection/[0-9]+/138/.*?""")))
        }
    }

    private inner class TcmNoteDetailsEducationResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section139", regex = Regex(""".*?notesection/[0-9]+/139/.*?""")))
        }
    }

    private inner class TcmNoteDetailsImpressionAndPlanResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section140", regex = Regex(""".*?notesection/[0-9]+/140/.*?""")))
        }
    }

    private inner class TcmNoteDetailsMedicalDecisionMakingResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("tcm_note_details_section141", regex = Regex(""".*?notesection/[0-9]+/141/.*?""")))
        }
    }

    /**
     * Substring match on "provider/getall" anywhere in the path.
     */
    private inner class ProvidersGetAllResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("providers_all", "provider/getall"))
        }
    }

    private inner class HeartBeatResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("heart_beat", "heartbeat/isalive"))
        }
    }

    /**
     * Substring without slashes, so it also matches longer segments that contain it, e.g.
     * "/api/patientphotos/3".
     */
    private inner class PatientPhotoResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_photo", "patientphoto"))
        }
    }

    /**
     * The line-chart handlers differ only in the second number: 1 gives anemia_chart1, 2
     * bone_chart1, 3 bone_chart2, 4 access_chart and 5 fluid_pd_chart. For example,
     * "/api/chart/linechart/9/3/x" is served "bone_chart2".
     */
    private inner class BoneChart1Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("bone_chart1", regex = Regex(""".*?chart/linechart/[0-9]+/2/.*?""")))
        }
    }

    private inner class BoneChart2Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("bone_chart2", regex = Regex(""".*?chart/linechart/[0-9]+/3/.*?""")))
        }
    }

    private inner class PdFluidChartResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("fluid_pd_chart", regex = Regex(""".*?chart/linechart/[0-9]+/5/.*?""")))
        }
    }

    /**
     * Each pattern fixes both the patient id and the episodeofcare segment verbatim and ends
     * there. Any other episode value, or an extra segment, matches none of the three.
     */
    private inner class PdFluidDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(
                    RequestProperty("fluid_pd_no_data", regex = Regex(""".*?pd-fluid/patient/40000/episodeofcare/ECA3023843""")),
                    RequestProperty("fluid_pd_lot_of_data", regex = Regex(""".*?pd-fluid/patient/50000/episodeofcare/ECA3023843""")),
                    RequestProperty("fluid_pd_few_data", regex = Regex(""".*?pd-fluid/patient/60000/episodeofcare/ECA3023843"""))
            )
        }
    }

    /**
     * Four fixed patient ids, each ending the path. "chart/hdfluidchart/patient/10000" does not
     * contain "hdfluid/patient", so it is left for HdFluidChartResponse.
     */
    private inner class HdFluidDetailsResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(
                    RequestProperty("ihd_fluid_table", regex = Regex(""".*?hdfluid/patient/83105""")),
                    RequestProperty("fluid_hhd_no_data", regex = Regex(""".*?hdfluid/patient/10000""")),
                    RequestProperty("fluid_hhd_lot_of_data", regex = Regex(""".*?hdfluid/patient/20000""")),
                    RequestProperty("fluid_hhd_few_data", regex = Regex(""".*?hdfluid/patient/30000""")))
        }
    }

    private inner class AnemiaResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("anemia", regex = Regex(""".*?document/detail/62/[0-9]+/.*?""")))
        }
    }

    private inner class AnemiaChart1Response : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("anemia_chart1", regex = Regex(""".*?chart/linechart/[0-9]+/1/.*?""")))
        }
    }

    private inner class AccessChartResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("access_chart", regex = Regex(""".*?chart/linechart/[0-9]+/4/.*?""")))
        }
    }

    /**
     * Same document/detail shape with 28 as the fixed number, served "patient_details_fluid".
     */
    private inner class FluidResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("patient_details_fluid", regex = Regex(""".*?document/detail/28/[0-9]+/.*?""")))
        }
    }

    /**
     * Any path containing "chart/edw/" followed by anything is served "fluid_chart".
     */
    private inner class FluidChartResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("fluid_chart", regex = Regex(""".*?chart/edw/.*?""")))
        }
    }

    /**
     * [1-3]0000 accepts exactly 10000, 20000 and 30000, which are served "hhd_fluid_chart". 83105
     * is served "fluid_chart", the same file FluidChartResponse uses.
     */
    private inner class HdFluidChartResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(
                    RequestProperty("hhd_fluid_chart", regex = Regex(""".*?chart/hdfluidchart/patient/[1-3]0000""")),
                    RequestProperty("fluid_chart", regex = Regex(""".*?chart/hdfluidchart/patient/83105""")))
        }
    }

    /**
     * Accepts any remainder after "editableproperties/patient/".
     */
    private inner class EditableOrderPropertiesResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("editable_order_properties", regex = Regex(""".*?api/patientdetails/editableproperties/patient/.*?""")))
        }
    }

    private inner class WhatsNewAcknowledgedRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("whats_new_acknowledged", "application/whatsnew/acknowledged"))
        }
    }

    private inner class WhatsNewRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("whats_new", "application/whatsnew"))
        }
    }

    /**
     * The pattern must run to the end of the path, so an extra trailing segment stops the match,
     * while a query string does not matter.
     */
    private inner class PendingErxResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("pending_erx", regex = Regex(""".*?api/dr-first/iframe-url/destination/prescriptions""")))
        }
    }

    /**
     * Needs a numeric patient id and a slash, e.g. "/api/order/remove/patient/4/x".
     */
    private inner class RemovePendOrderResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("remove_pended_order", regex = Regex(""".*?order/remove/patient/[0-9]+/.*""")))
        }
    }

    /**
     * Listed near the top, ahead of OrderSignRequest, whose pattern also fits
     * "/api/order/pending/4/sign". Here the path must end right at "sign".
     */
    private inner class SignPendedOrdersResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("sign_pended_orders", regex = Regex(""".*?order/pending/[0-9]+/sign""")))
        }
    }

    private inner class PendOrderResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("pend_order", regex = Regex(""".*?dialysisorder/pendorder/patient/[0-9]+/episodeofcare/.*?""")))
        }
    }

    /**
     * Accepts anything after "document/validatetcmnote/".
     */
    private inner class ValidateTcmNoteRequest : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("validate_note", regex = Regex(""".*?document/validatetcmnote/.*?""")))
        }
    }

    private inner class ValidateOrderStatusResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("validate_order", regex = Regex(""".*?order/validate/patient/[0-9]+/location/.*?""")))
        }
    }

    private inner class RegisterProviderPushNotificationsRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty(NO_DATA_JSON_FILE, """.*?providerpushnotifications/register"""))
        }
    }

    private inner class UnregisterProviderPushNotificationsRequest : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty(NO_DATA_JSON_FILE, """.*?providerpushnotifications/unregister"""))
        }
    }

    /**
     * The slash before "diagnosis" is part of the pattern, e.g. "/api/diagnosis/HLI/suggest/abc".
     */
    private inner class DiagnosesSuggestionListResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("diagnoses_suggestion_list",
                    regex = Regex(""".*?/diagnosis/HLI/suggest/.*?""")))
        }
    }

    private inner class DiagnosesSearchListResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("diagnoses_search_list",
                    regex = Regex(""".*?diagnosis/HLI/search/visitdate/.*?""")))
        }
    }

    /**
     * The middle .* can span several segments, so "/api/diagnosis/provider/5/x/favorites" matches.
     * The path must end in "favorites".
     */
    private inner class FavoriteDiagnosesResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty("diagnoses_favorite_list",
                    regex = Regex(""".*?diagnosis/provider/.*/favorites""")))
        }
    }

    /**
     * Anything after "incompletenotes/getall/provider/" is accepted.
     */
    private inner class UnsignedNotesResponse : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty(fileName = "unsigned_notes_locations",
                    regex = Regex(""".*?incompletenotes/getall/provider/.*""")))
        }
    }

    /**
     * The substring "/notes" matches any path containing it that earlier handlers did not take.
     * That includes "/api/notes", "/api/notes/42", and a notesection path whose section number no
     * earlier handler matches.
     */
    private inner class CreateNoteResponse : BaseRequest() {
        init {
            requestProperties = listOf(RequestProperty(fileName = "create_note",
                    urlPath = "/notes"))
        }
    }

    /**
     * Each card handler requires the path to end with its card name followed by "note-card", with
     * any prefix.
     */
    private inner class ImpressionCreateCard : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty(fileName = "impression_plan_create_card",
                    regex = Regex(""".*?cards/impression-plan/note-card""")))
        }
    }

    private inner class PhysicalExamCreateCard : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty(fileName = "physical_exam_create_card",
                    regex = Regex(""".*?cards/physical-exam/note-card""")))
        }
    }

    private inner class PatientHistoriesCreateCard : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty(fileName = "patient_histories_create_card",
                    regex = Regex(""".*?cards/patient-histories/note-card""")))
        }
    }

    private inner class ReviewOfSystemsCreateCard : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty(fileName = "review_of_systems_create_card",
                    regex = Regex(""".*?cards/review-of-systems/note-card""")))
        }
    }

    private inner class HpNoteCreateCard : RegexBaseRequest() {
        init {
            requestProperties = listOf(RequestProperty(fileName = "hp_note_create_card",
                    regex = Regex(""".*?cards/hp-note/note-card""")))
        }
    }

    companion object {
        /**
         * Asset name that RegisterProviderPushNotificationsRequest and
         * UnregisterProviderPushNotificationsRequest both use as their file.
         */
        private const val NO_DATA_JSON_FILE = "no_data"

        private val TAG = MockInterceptor::class.java.simpleName
    }

}
