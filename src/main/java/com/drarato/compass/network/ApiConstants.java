/*
 * Constants for calls to the ProviderHubAPI backend: a base URL, relative endpoint templates, and
 * the header, form, query and path parameter names. It also holds numeric ids, HTTP status codes
 * and a parallel set of trace-path templates. Endpoint templates mark variable segments as {name},
 * and those names match the values in PathStrings. Paths are written relative, without a leading
 * slash, so they sit under BASE_URL. The trace paths repeat most endpoints with %s slots for some
 * values and literal <...> markers for others. There are no methods; BASE_URL is the only value
 * fixed at run time rather than at compile time.
 */
package com.drarato.compass.network;

/**
 * Every field of this interface is implicitly public, static and final, and every nested interface
 * is implicitly static. Callers therefore write qualified names such as
 * ApiConstants.ApiEndPoints.TOKEN, or implement the interface to use them unqualified.
 */
public interface ApiConstants {

    /**
     * The base URL of every ProviderHubAPI call, read once when this interface is first used. It
     * is not a compile-time constant: the system property compass.api.url replaces the default,
     * e.g. -Dcompass.api.url=http://127.0.0.1:8080/Services/api/ for a backend on this machine.
     */
    String BASE_URL = System.getProperty("compass.api.url", "https://api.example/Services/api/");

    /**
     * Header field names. HTTP treats header names case-insensitively, so "x-version" and
     * "X-Version" are the same header on the wire, but comparing these constants in Java with
     * equals is case-sensitive.
     */
    interface HeaderStrings {

        String AUTHORIZATION = "Authorization";
        /**
         * Holds only the scheme word, with no trailing space. An Authorization value is built as
         * the scheme, one space, then the token: "Bearer" + " " + "abc123" gives "Bearer abc123",
         * while leaving out the space gives one run-together word.
         */
        String BEARER = "Bearer";
        String USER_AGENT = "User-Agent";

        /**
         * These three custom headers have counterparts in QueryStrings (VERSION, PLATFORM,
         * IS_BETA), so a change to one side of a pair should be matched on the other.
         */
        String HEADER_VERSION = "x-version";
        String HEADER_PLATFORM = "x-platform";
        String HEADER_IS_BETA = "x-is-beta";
    }

    /**
     * Relative path templates. Each {name} segment must be replaced with a value before a request
     * is sent, and the names are matched exactly, including case. Under standard relative-URL
     * resolution against BASE_URL, which ends in "/Services/api/", "token" becomes
     * ".../Services/api/token"; "/token" would resolve from the host root and drop "Services/api".
     * As compile-time constants, these strings can be used as annotation element values, which
     * BASE_URL cannot.
     */
    interface ApiEndPoints {
        /**
         * Placeholders are filled in the order they appear. With documentViewTypeID=5,
         * sectionGroupID=7, patientMasterID=11, episodeOfCareID=13, documentID=17 and
         * modalityTypeID=2, the result is "document/refreshednotesection/5/7/11/13/17/2".
         */
        String REFRESH_NOTE_SECTION = "document/refreshednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}";
        /**
         * Same path as REFRESH_NOTE_SECTION plus a trailing {visitDate} segment. The date text
         * must not contain '/', or it would split into extra segments and change the path's shape.
         */
        String REFRESH_CHIEF_COMPLAINT = "document/refreshednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}/{visitDate}";
        String REVISIONS_HISTORY = "document/revisions/{documentID}";
        String SAVE_NOTE = "document/savenote/{documentID}";
        String VOID_NOTE_LEGACY = "document/void";
        String SUBMIT_NOTE = "document/signnote/{documentID}/{episodeOfCareID}";
        String NOTE_OUTPUT = "document/output/{documentID}";
        String TOKEN = "token";
        /**
         * The single {urlType} segment pairs with PathStrings.URL_TYPE.
         */
        String FORGOT = "url/{urlType}";
        String PLATFORM_VERSION = "application/platformversions";
        String LOG_ANALYTICS = "logs/events";
        /**
         * Keyed by patient and episode of care, whereas DOCUMENT_RESUME_NOTE_STRUCTURE below is
         * keyed by an existing documentID instead.
         */
        String DOCUMENT_NOTE_STRUCTURE = "document/notestructure/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{modalityTypeID}";
        String DOCUMENT_RESUME_NOTE_STRUCTURE = "document/resumenotestructure/{documentViewTypeID}/{documentID}/{modalityTypeID}";
        String SECTION_GROUP = "document/section/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{sectionGroupID}/{modalityTypeID}";
        String DOCUMENT_NOTE_SECTION_GROUP = "document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}";
        /**
         * Unlike DOCUMENT_NOTE_SECTION_GROUP, this template has no {episodeOfCareID}. The two
         * therefore cannot be filled from one shared positional argument list.
         */
        String DOCUMENT_SAVED_NOTE_SECTION = "document/savednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{documentID}/{modalityTypeID}";
        String FAVORITE_DIAGNOSES = "diagnosis/provider/{providerMasterID}/favorites";
        /**
         * {term} is free text inside a single path segment, so it needs percent-encoding. "chronic
         * kidney" becomes "chronic%20kidney", and a '/' in the term must be encoded as %2F to stay
         * one segment.
         */
        String SEARCH_ADDITIONAL_DIAGNOSES = "diagnosis/HLI/search/visitdate/{visitDate}/{term}";
        String SUGGEST_DIAGNOSES = "diagnosis/HLI/suggest/{term}";
        String LAB_HISTORY = "labresult/category/{patientMasterID}/{labCategoryType}/{modalityTypeID}";
        String MONTHLY_LABS = "labresult/monthly/patient/{patientMasterID}";
        String TREATMENT_HISTORY = "treatmentresult/{patientMasterID}/{numberOfMonths}";
        /**
         * Uses {patientID} rather than {patientMasterID}; the matching name constant is
         * PathStrings.PATIENT_ID.
         */
        String DIALYSIS_SCHEDULE_INFO = "dialysis/current/{patientID}/{episodeOfCareID}";
        /**
         * The placeholder is {TypeID} with a capital T, and it matches PathStrings.TYPE_ID only
         * with that exact spelling.
         */
        String LINE_CHART = "chart/linechart/{patientMasterID}/{TypeID}/{episodeOfCareID}";
        String HEARTBEAT = "heartbeat/isalive";
        String CLINICAL_NOTES = "clinicalnote/{patientMasterID}";
        String COMP_BASIC_NOTES = "document/signednotesummary/{patientMasterID}";
        String DASHBOARD_PHYSICIAN_INFO = "dashboard/physicianinfo";
        String DASHBOARD_SHIFTS = "dashboard/shifts/{locationID}";
        String DIALYSIS_SHIFTS = "dialysis/shifts";
        String PATIENT_AVAILABLE_NOTES = "notes/patient/{patientMasterID}/available-notes/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}";
        String PATIENT_DETAILS_ACCESS = "patientdetails/access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}";
        String PATIENT_DETAILS_PD_TREATMENTS = "patientdetails/PD-Treatments/patient/{patientMasterID}";
        String PATIENT_DETAILS_PD_FLUID = "patientdetails/pd-fluid/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}";
        String PATIENT_DETAILS_HD_FLUID = "patientdetails/hdfluid/patient/{patientMasterID}";
        String HD_EDW_CHART = "chart/hdfluidchart/patient/{patientMasterID}";
        String PATIENT_DETAILS_HHD_TREATMENTS = "patientdetails/hhd-treatments/patient/{patientMasterID}";
        String PATIENT_DETAILS_TREATMENTS = "patientdetails/treatment/patient/{patientMasterID}";
        String PATIENT_DETAILS_DIALYSIS_RX = "patientdetails/dialysisrx/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}";
        String PATIENT_DETAILS_BONE = "patientdetails/bone/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}";
        String PATIENT_DETAILS_NUTRITION = "patientdetails/nutrition/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}";
        String PATIENT_DETAILS_ANEMIA = "patientdetails/anemia/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}";
        String ALL_LOCATIONS = "location/getall/{posType}";
        /**
         * With latitude 40.7, longitude -74.0 and posType 3, the path is
         * "location/closest/40.7/-74.0/3". The coordinates should be turned into text without
         * locale rules: a locale that uses a comma as the decimal mark would produce "40,7".
         */
        String CLOSEST_LOCATION = "location/closest/{latitude}/{longitude}/{posType}";
        String INCOMPLETE_NOTES = "incompletenotes/getall/provider/{providerMasterID}";
        /**
         * Paging values go in the path, not the query string, so both must be supplied on every
         * call.
         */
        String ROUNDING_PATIENTS_FILTER = "roundingpatients/patientlist/{currentPage}/{pageSize}";
        String ALLERGIES = "allergy/{patientMasterID}";
        String HOSPITALIZATION_INFO = "hospitalization/{patientMasterID}";
        /**
         * Identical to DOCUMENT_NOTE_SECTION_GROUP plus a trailing {hospitalizationID} segment.
         */
        String HOSPITALIZATION_SECTION = "document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}/{hospitalizationID}";
        String LOCATION_SETTING = "usersetting/locations/{providerMasterID}";
        String SAVE_USER_SETTING = "usersetting/save";
        String USER_SETTINGS = "usersetting/usersettings";
        /**
         * Patient comes before episode of care here, while the three diagnosis templates below put
         * episode of care first.
         */
        String DIAGNOSIS = "diagnosis/{patientMasterID}/{episodeOfCareID}";
        String DIAGNOSIS_CATEGORIES = "diagnosis/categories/episodeofcare/{episodeOfCareID}";

        /**
         * RESOLVE_PROBLEM, VOID_PROBLEM and EDIT_ONSET_DATE share one prefix and differ only in
         * the final fixed segment.
         */
        String RESOLVE_PROBLEM = "diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/resolve";
        String VOID_PROBLEM = "diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/void";
        String EDIT_ONSET_DATE = "diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/editonset";
        String EULA_CONTENT = "application/eula";
        String EULA_ACCEPT = "application/eula/accept";
        String WHATS_NEW_ACKNOWLEDGED = "application/whatsnew/acknowledged";
        String WHATS_NEW_CONTENT = "application/whatsnew";
        String DISMISS_BANNER = "application/notificationbanners/acknowledge";
        String NOTIFICATION_BANNERS = "application/notificationbanners";
        String UNSIGNED_ORDER = "order";
        /**
         * Same prefix as CLEAR_PENDED_ORDERS, extended with "/order/{orderID}"; the clear template
         * carries no order id.
         */
        String REMOVE_PENDING_ORDER = "order/remove/patient/{patientMasterID}/location/{locationMasterID}/order/{orderID}";
        String SIGN_PENDED_ORDERS = "order/pending/{patientMasterID}/sign";
        String CLEAR_PENDED_ORDERS = "order/remove/patient/{patientMasterID}/location/{locationMasterID}";
        String PENDING_ORDERS = "order/pending/patient/{patientMasterID}/location/{locationMasterID}";
        String SEARCH_UNSIGNED_ORDERS = "order/searchunsigned";
        String SIGN_ORDERS = "order/sign";
        String REFUSE_ORDERS = "order/refuse";
        String SAVE_DELAY_ORDER_SETTING = "usersetting/savedelayorderalertsetting";
        String EDITABLE_ORDER_PROPERTIES = "patientdetails/editableproperties/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}";
        String VALIDATE_ORDER = "order/validate/patient/{patientMasterID}/location/{locationMasterID}/episodeofcare/{episodeOfCareID}/editableproperty/{editablePropertyID}";
        String REGISTER_PROVIDER_PUSH_NOTIFICATIONS = "providerpushnotifications/register";
        String UNREGISTER_PROVIDER_PUSH_NOTIFICATIONS = "providerpushnotifications/unregister";
        String PEND_ORDER = "dialysisorder/pendorder/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}";
        String VALIDATE_TCM_NOTE = "document/validatetcmnote/{documentID}";
        String VALIDATE_MORE_FREQUENT_DIALYSIS = "document/validatemorefrequentdialysis/{documentID}";
        String ABANDON_NOTE = "document/abandon/{documentID}";
        /**
         * "patientMasterId" and "documentViewTypeId" without braces are fixed text in the path.
         * Only the braced segments are substituted.
         */
        String CANCEL_NOTE = "document/cancel/patientMasterId/{patientMasterID}/documentViewTypeId/{documentViewTypeID}";
        /**
         * Unlike every other entry, this is a full absolute URL. It does not change with the
         * compass.api.url property, and resolving an absolute URL against a base ignores the base.
         */
        String PATIENT_PHOTO = "https://api.example/Services/api/patientphoto/";
        String PRESCRIPTION_DOCUMENT_STRUCTURE = "document/documentstructure/{documentViewTypeID}/{modalityTypeID}";
        String PENDING_ERX_DASHBOARD = "dr-first/iframe-url/destination/prescriptions";
        String PENDING_ERX_COUNT = "dr-first/save";
        String MANAGE_MEDS = "dr-first/iframe-url/destination/medications";
        String REALTIME_HOME_MEDS = "medication/realtime/home-medication/patient/{patientMasterID}";
        String MEDICATION = "medication/categories/patient/{patientMasterID}/type/{medicationType}/episodeofcare/{episodeOfCareID}";
        String DOCUMENT_STRUCTURE = "document/documentstructure/{documentViewTypeID}";
        /**
         * Each card family follows one shape: CREATE has no id, GET ends in {noteID}, and SAVE or
         * REFRESH add a fixed action segment after it. With noteID 42, this gives
         * "cards/patient-histories/note-card/42/save". Only the patient-histories and hp-note
         * families have a REFRESH template.
         */
        String SAVE_PATIENT_HISTORIES_CARD = "cards/patient-histories/note-card/{noteID}/save";
        String REFRESH_PATIENT_HISTORIES_CARD = "cards/patient-histories/note-card/{noteID}/refresh";
        String GET_PATIENT_HISTORIES_CARD = "cards/patient-histories/note-card/{noteID}";
        String CREATE_PATIENT_HISTORIES_CARD = "cards/patient-histories/note-card";

        String SAVE_MEDS_ALLERGIES_CARD = "cards/meds-allergies/note-card/{noteID}/save";
        String GET_MEDS_ALLERGIES_CARD = "cards/meds-allergies/note-card/{noteID}";
        String CREATE_MEDS_ALLERGIES_CARD = "cards/meds-allergies/note-card";

        String SAVE_REVIEW_OF_SYSTEMS_CARD = "cards/review-systems/note-card/{noteID}/save";
        String GET_REVIEW_OF_SYSTEMS_CARD = "cards/review-systems/note-card/{noteID}";
        String CREATE_REVIEW_OF_SYSTEMS_CARD = "cards/review-systems/note-card";

        String SAVE_PHYSICAL_EXAM_CARD = "cards/physical-exam/note-card/{noteID}/save";
        String GET_PHYSICAL_EXAM_CARD = "cards/physical-exam/note-card/{noteID}";
        String CREATE_PHYSICAL_EXAM_CARD = "cards/physical-exam/note-card";

        String SAVE_IMPRESSION_PLAN_CARD = "cards/impression-plan/note-card/{noteID}/save";
        String GET_IMPRESSION_PLAN_CARD = "cards/impression-plan/note-card/{noteID}";
        String CREATE_IMPRESSION_PLAN_CARD = "cards/impression-plan/note-card";

        String SAVE_HP_NOTE_CARD = "cards/hp-note/note-card/{noteID}/save";
        String CREATE_HP_NOTE_CARD = "cards/hp-note/note-card";
        String GET_HP_NOTE_CARD = "cards/hp-note/note-card/{noteID}";
        String REFRESH_HP_NOTE_CARD = "cards/hp-note/note-card/{noteID}/refresh";

        /**
         * The notes family follows the same shape: CREATE_NOTE has no id, NOTE ends in {noteID},
         * and the sign, revise and void templates add a fixed final segment.
         */
        String NOTE = "notes/{noteID}";
        String CREATE_NOTE = "notes";
        String SIGN_NOTE = "notes/{noteID}/sign";
        String REVISE_NOTE = "notes/{noteID}/revise";
        String VOID_NOTE = "notes/{noteID}/void";
        String REVISE_NOTE_LEGACY = "document/revisenotestructure";
        String PATIENT_HISTORIES = "histories/{patientMasterID}";
        String ADD_FAVORITE_LOCATION = "location/addLocationFavorite/location/{locationMasterID}/provider/{providerMasterID}";
        String REMOVE_FAVORITE_LOCATION = "location/removeLocationFavorite/location/{locationMasterID}/provider/{providerMasterID}";
        String ADEQUACY = "patientdetails/adequacy/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}";
        String PD_PATIENT_DETAILS_ACCESS = "patientdetails/pd-access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}";

        String PROVIDERS = "provider/getall";
    }

    /**
     * Plain int constants with no two values equal, so as compile-time constants they can serve
     * together as case labels in one switch.
     */
    interface SectionGroupId {
        int AKI_NOTE_OVERVIEW = 149;
        int COMP_NOTE_DIALYSIS_PRESCRIPTION = 81;
        int MCP_NOTE_OVERVIEW = 82;
        int MCP_NOTE_DIAGNOSES = 146;
        int DIAGNOSIS = 85;
        int HHD_NOTE_DIALYSIS_PRESCRIPTION = 60;
        int HOSPITALIZATION = 133;
        int NOTE_DETAILS = 80;
        int TCM_NOTE_DIAGNOSES = 134;
    }

    /**
     * Despite the group name, these are text titles, not numbers. Matching on them depends on
     * exact spelling, spacing and case, and two of them have no spaces.
     */
    interface NoteCardId {
        String MEDS_ALLERGIES_CARD = "Meds and Allergies";
        String PATIENT_HISTORIES_CARD = "Patient Histories";
        String REVIEW_OF_SYSTEMS_CARD = "Review of Systems";
        String PHYSICAL_EXAM_CARD = "Physical Exam";
        String IMPRESSION_PLAN_CARD = "ImpressionPlan";
        String HP_NOTE_CARD = "HpNote";
    }

    /**
     * Names of form fields. "grant_type" is the OAuth 2.0 parameter name; the others are exact,
     * case-sensitive keys.
     */
    interface FieldStrings {
        String USERNAME = "username";
        String PASSWORD = "password";
        String GRANT_TYPE = "grant_type";
        String REFRESH_TOKEN = "refreshToken";
    }

    /**
     * Names that appear before '=' in a query string, as in "version=1&isBeta=false". Values
     * placed after them need percent-encoding like any query value.
     */
    interface QueryStrings {
        String PATIENT_MRN = "patientMrn";
        String LOCATION_EXTERNAL_ID = "locationExternalId";
        String VERSION = "version";
        String PLATFORM = "platform";
        String IS_BETA = "isBeta";
    }

    /**
     * Each value is a placeholder name from ApiEndPoints without its braces: PATIENT_MASTER_ID
     * fills every {patientMasterID}. Renaming a placeholder in a template means changing the
     * matching value here, or substitution by name will not find it.
     */
    interface PathStrings {
        String USER_ID = "userID";
        String CARE_ID = "episodeOfCareID";
        String LOCATION_ID = "locationID";
        String HOSPITALIZATION_ID = "hospitalizationID";
        String PATIENT_ID = "patientID";
        /**
         * Capitalised to match {TypeID} in LINE_CHART exactly.
         */
        String TYPE_ID = "TypeID";
        String DOCUMENT_TYPE_ID = "documentTypeID";
        String LAB_CATEGORY_TYPE = "labCategoryType";
        String NUMBER_OF_MONTHS = "numberOfMonths";
        String DOCUMENT_ID = "documentID";
        String SECTION_GROUP_ID = "sectionGroupID";
        String DOCUMENT_VIEW_TYPE_ID = "documentViewTypeID";
        String VISIT_DATE = "visitDate";
        String MODALITY_TYPE_ID = "modalityTypeID";
        String NOTE_ID = "noteID";
        String CURRENT_PAGE = "currentPage";
        String PAGE_SIZE = "pageSize";
        String PATIENT_MASTER_ID = "patientMasterID";
        String SEARCH_TERM = "term";
        String POS_TYPE = "posType";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String URL_TYPE = "urlType";
        String PROVIDER_MASTER_ID = "providerMasterID";
        String LOCATION_MASTER_ID = "locationMasterID";
        String ORDER_ID = "orderID";
        String EDITABLE_PROPERTY_ID = "editablePropertyID";
        String MEDICATION_TYPE = "medicationType";
    }

    /**
     * Standard HTTP status codes as int compile-time constants, usable as switch case labels.
     */
    interface HttpStatus {
        int OK = 200;
        /**
         * Per HTTP, 401 means the request lacked valid authentication credentials for the
         * resource.
         */
        int UNAUTHORIZED = 401;
        /**
         * Per HTTP, 502 means a gateway or proxy received an invalid response from the server
         * behind it.
         */
        int BAD_GATEWAY = 502;
    }

    /**
     * Digit strings rather than ints, so compare them with equals, not ==. Sorted as text they do
     * not follow numeric order: "99" sorts after "100", while Integer.parseInt gives 99 < 100.
     */
    interface SummaryCardDocumentViewTypeId {
        String DIALYSIS_RX_DETAILS = "100";
        String ADEQUACY_DETAILS = "99";
        String ACCESS_DETAILS = "98";
        String BONE_DETAILS = "101";
        String NUTRITION_DETAILS = "103";
        String FLUID_DETAILS = "104";
        String TREATMENTS_DETAILS = "105";
        String ANEMIA_DETAILS = "106";
        String ADDITIONAL_DIAGNOSES_DETAILS = "111";
    }

    /**
     * Mirrors most ApiEndPoints entries under the same field names. A %s slot is filled when the
     * string goes through String.format. Text such as <patient-id> has no format meaning, so it
     * comes out of formatting unchanged.
     */
    interface ApiEndPointTracePath {

        String REFRESH_NOTE_SECTION = "/document/refreshednotesection/%s/%s/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>";
        String REFRESH_CHIEF_COMPLAINT = "/document/refreshednotesection/%s/%s/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>/<visit-date>";
        String REVISIONS_HISTORY = "/document/revisions/<document-id>";
        String SAVE_NOTE = "/document/savenote/<document-id>";
        String VOID_NOTE_LEGACY = "document/void";
        String SUBMIT_NOTE = "/document/signnote/<document-id>/<episode-of-care-id>";
        String NOTE_OUTPUT = "/document/output/<document-id>";
        String TOKEN = "/token";
        /**
         * One %s slot, which takes the urlType value.
         */
        String FORGOT = "/url/%s";
        String PLATFORM_VERSION = "/application/platformversions";
        String LOG_ANALYTICS = "logs/events";
        String DOCUMENT_NOTE_STRUCTURE = "/document/notestructure/%s/<patient-id>/<episode-of-care-id>/<modality-type-id>";
        String SECTION_GROUP = "/document/section/%s/<patient-id>/<episode-of-care-id>/%s/<modality-type-id>";
        String DOCUMENT_NOTE_SECTION_GROUP = "/document/notesection/%s/<section-group-id>/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>";
        String DOCUMENT_SAVED_NOTE_SECTION = "/document/savednotesection/%s/<section-group-id>/<patient-id>/<document-id>/<modality-type-id>";
        String FAVORITE_DIAGNOSES = "diagnosis/provider/<provider-id>/favorites";
        String SEARCH_ADDITIONAL_DIAGNOSES = "diagnosis/HLI/search/visitdate/<visit-date>/<term>";
        /**
         * Named DIAGNOSIS_SUGGEST here but SUGGEST_DIAGNOSES in ApiEndPoints, so looking up the
         * pair by identical field name will not find it.
         */
        String DIAGNOSIS_SUGGEST = "diagnosis/HLI/suggest/<term>";
        String LAB_HISTORY = "/labresult/category/<patient-id>/<lab-category-type>/<modality-type-id>";
        /**
         * Uses %s for the patient segment, where most patient-keyed trace paths keep a literal
         * <patient-id>. Formatting this one puts the passed value into the string.
         */
        String MONTHLY_LABS = "/labresult/monthly/patient/%s";
        String TREATMENT_HISTORY = "/treatmentresult/<patient-id>/<number-of-months>";
        String DIALYSIS_SCHEDULE_INFO = "/dialysis/current/<patient-id>/<episode-of-care-id>";
        String LINE_CHART = "/chart/linechart/<patient-id>/%s/<episode-of-care-id>";
        String HEARTBEAT = "/heartbeat/isalive";
        String CLINICAL_NOTES = "/clinicalnote/<patient-id>";
        String DASHBOARD_PHYSICIAN_INFO = "dashboard/physicianinfo";
        String DASHBOARD_SHIFTS = "/dashboard/shifts/<location-id>";
        String DIALYSIS_SHIFTS = "/dialysis/shifts";
        String COMP_BASIC_NOTES = "/document/signednotesummary/<patient-id>";
        /**
         * Three slots in path order: patient, episode of care, modality.
         * String.format(PATIENT_AVAILABLE_NOTES, 11, 13, 2) gives
         * "notes/patient/11/available-notes/episodeofcare/13/modality/2".
         */
        String PATIENT_AVAILABLE_NOTES = "notes/patient/%s/available-notes/episodeofcare/%s/modality/%s";
        String PATIENT_DETAILS_ACCESS = "patientdetails/access/patient/%s/episodeofcare/%s/modality/%s";
        String PATIENT_DETAILS_PD_TREATMENTS = "/patientdetails/PD-Treatments/patient/%s";
        String PATIENT_DETAILS_PD_FLUID = "patientdetails/pd-fluid/patient/%s/episodeofcare/%s";
        String PATIENT_DETAILS_HD_FLUID = "patientdetails/hdfluid/patient/%s";
        String HD_EDW_CHART = "chart/hdfluidchart/patient/%s";
        String PATIENT_DETAILS_HHD_TREATMENTS = "/patientdetails/hhd-treatments/patient/%s";
        String PATIENT_DETAILS_TREATMENTS = "/patientdetails/treatment/patient/%s";
        String PATIENT_DETAILS_DIALYSIS_RX = "patientdetails/dialysisrx/patient/%s/episodeofcare/%s/modality/%s";
        String PATIENT_DETAILS_BONE = "/patientdetails/bone/patient/%s/episodeofcare/%s";
        String PATIENT_DETAILS_NUTRITION = "/patientdetails/nutrition/patient/%s/episodeofcare/%s";
        String PATIENT_DETAILS_ANEMIA = "/patientdetails/anemia/patient/%s/episodeofcare/%s";
        String ALL_LOCATIONS = "/location/getall/<pos-type>";
        String CLOSEST_LOCATION = "/location/closest/<latitude>/<longitude>/<pos-type>";
        String INCOMPLETE_NOTES = "incompletenotes/getall/provider/%s";
        String ROUNDING_PATIENTS_FILTER = "/roundingpatients/patientlist/<page-number>/<size>";
        String ALLERGIES = "/allergy/<patient-id>";
        String HOSPITALIZATION_INFO = "/hospitalization/<patient-id>";
        String HOSPITALIZATION_SECTION = "/document/notesection/%s/<section-group-id>/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>/<hospitalization-id>";
        String LOCATION_SETTING = "/usersetting/locations/<provider-id>";
        String SAVE_USER_SETTING = "/usersetting/save";
        String USER_SETTINGS = "usersetting/usersettings";
        String DIAGNOSIS = "/diagnosis/<patient-id>/<episode-of-care-id>";
        String DIAGNOSIS_CATEGORIES = "diagnosis/categories/episodeofcare/<episode-of-care-id>";

        /**
         * Episode of care comes first, so format arguments must follow that order.
         * String.format(RESOLVE_PROBLEM, 13, 11) gives
         * "diagnosis/episodeofcare/13/patient/11/resolve".
         */
        String RESOLVE_PROBLEM = "diagnosis/episodeofcare/%s/patient/%s/resolve";
        String VOID_PROBLEM = "diagnosis/episodeofcare/%s/patient/%s/void";
        String EDIT_ONSET_DATE = "diagnosis/episodeofcare/%s/patient/%s/editonset";
        String EULA_CONTENT = "/application/eula";
        String EULA_ACCEPT = "/application/eula/accept";
        /**
         * Has no counterpart among the ApiEndPoints fields, as is also true of
         * CARE_ALERTS_ACKNOWLEDGE further down.
         */
        String PRIVACY_POLICY_CONTENT = "/application/privacypolicy";
        String WHATS_NEW_ACKNOWLEDGED = "application/whatsnew/acknowledged";
        String WHATS_NEW_CONTENT = "/application/whatsnew";
        String DISMISS_BANNER = "application/notificationbanners/acknowledge";
        String NOTIFICATION_BANNERS = "/application/notificationbanners";
        String UNSIGNED_ORDER = "/order";
        String REMOVE_PENDED_ORDERS = "order/remove/patient/%s/location/%s/order/{orderID}";
        String SIGN_PENDED_ORDERS = "order/pending/%s/sign";
        String CLEAR_PENDED_ORDERS = "order/remove/patient/%s/location/%s";
        String PENDING_ORDERS = "order/pending/%s";
        String SEARCH_UNSIGNED_ORDERS = "order/searchunsigned";
        String SIGN_ORDERS = "/order/sign";
        String REFUSE_ORDERS = "order/refuse";
        String SAVE_DELAY_ORDER_SETTING = "usersetting/savedelayorderalertsetting";
        String EDITABLE_ORDER_PROPERTIES = "/patientdetails/editableproperties/patient/%s/episodeofcare/%s";
        /**
         * Four slots, filled in the order patient, location, episode of care, editable property.
         */
        String VALIDATE_ORDER = "order/validate/patient/%s/location/%s/episodeofcare/%s/editableproperty/%s";
        String REGISTER_PROVIDER_PUSH_NOTIFICATIONS = "providerpushnotifications/register";
        String UNREGISTER_PROVIDER_PUSH_NOTIFICATIONS = "providerpushnotifications/unregister";
        String CARE_ALERTS_ACKNOWLEDGE = "dialysis/carealerts/acknowledge";
        String PEND_ORDER = "dialysisorder/pendorder/patient/%s/episodeofcare/%s";
        String VALIDATE_TCM_NOTE = "document/validatetcmnote/<document-id>";
        String VALIDATE_MORE_FREQUENT_DIALYSIS = "document/validatemorefrequentdialysis/<document-id>";
        String ABANDON_NOTE = "document/abandon/<document-id>";
        /**
         * Segments are lowercased here, while ApiEndPoints.CANCEL_NOTE writes "patientMasterId"
         * and "documentViewTypeId". The two strings differ as text even where the path shape
         * matches.
         */
        String CANCEL_NOTE = "/document/cancel/patientmasterid/<patient-id>/documentviewtypeid/<document-view-type-id>";
        String PRESCRIPTION_DOCUMENT_STRUCTURE = "/document/documentstructure/%s/<modality-type-id>";
        String PENDING_ERX_DASHBOARD = "/dr-first/iframe-url/destination/prescriptions";
        String PENDING_ERX_COUNT = "/dr-first/save";
        String MANAGE_MEDS = "dr-first/iframe-url/destination/medications";
        String REALTIME_HOME_MEDS = "medication/realtime/home-medication/patient/%s";
        String MEDICATION = "/medication/categories/patient/<patient-id>/type/<medication-type>/episodeofcare/<episode-of-care-id>";
        String SAVE_PATIENT_HISTORIES_CARD = "cards/patient-histories/note-card/%s/save";
        String REFRESH_PATIENT_HISTORIES_CARD = "cards/patient-histories/note-card/%/refresh";
        String GET_PATIENT_HISTORIES_CARD = "cards/patient-histories/note-card/%s";
        String CREATE_PATIENT_HISTORIES_CARD = "cards/patient-histories/note-card";

        String SAVE_MEDS_ALLERGIES_CARD = "cards/meds-allergies/note-card/%s/save";
        String GET_MEDS_ALLERGIES_CARD = "cards/meds-allergies/note-card/%s";
        String CREATE_MEDS_ALLERGIES_CARD = "cards/meds-allergies/note-card";

        String SAVE_REVIEW_OF_SYSTEMS_CARD = "cards/review-systems/note-card/%s/save";
        String GET_REVIEW_OF_SYSTEMS_CARD = "cards/review-systems/note-card/%s";
        String CREATE_REVIEW_OF_SYSTEMS_CARD = "cards/review-systems/note-card";

        String SAVE_PHYSICAL_EXAM_CARD = "cards/physical-exam/note-card/%s/save";
        String GET_PHYSICAL_EXAM_CARD = "cards/physical-exam/note-card/%s";
        String CREATE_PHYSICAL_EXAM_CARD = "cards/physical-exam/note-card";

        String SAVE_IMPRESSION_PLAN_CARD = "cards/impression-plan/note-card/%s/save";
        String GET_IMPRESSION_PLAN_CARD = "cards/impression-plan/note-card/%s";
        String CREATE_IMPRESSION_PLAN_CARD = "cards/impression-plan/note-card";

        String SAVE_HP_NOTE_CARD = "cards/hp-note/note-card/%s/save";
        String CREATE_HP_NOTE_CARD = "cards/hp-note/note-card";
        String GET_HP_NOTE_CARD = "cards/hp-note/note-card/%s";
        String REFRESH_HP_NOTE_CARD = "cards/hp-note/note-card/%s/refresh";

        String NOTE = "notes/%s";
        String CREATE_NOTE = "notes";
        String SIGN_NOTE = "notes/%s/sign";
        String REVISE_NOTE = "notes/%s}/revise";
        String VOID_NOTE = "notes/%s/void";
        String REVISE_NOTE_LEGACY = "document/revisenotestructure";
        String PATIENT_HISTORIES = "histories/%s";
        String ADD_FAVORITE_LOCATION = "location/addLocationFavorite/location/%s/provider/%s";
        String REMOVE_FAVORITE_LOCATION = "location/removeLocationFavorite/location/%s/provider/%s";
        String ADEQUACY = "patientdetails/adequacy/patient/%s/episodeofcare/%s/modality/%s";
        String PD_PATIENT_DETAILS_ACCESS = "patientdetails/pd-access/patient/%s/episodeofcare/%s";

        String PROVIDERS = "/provider/getall";
    }

    /**
     * Keys and values for analytics events. Each is exact, case-sensitive text compared as
     * written.
     */
    interface AnalyticsParameters {

        String PROVIDER_ID = "providerId";
        String NOTIFICATION_PERMISSION_STATUS = "notificationsPermissionStatus";
        String NOTIFICATION_STATUS = "notificationStatus";
        /**
         * Together with DISABLED, one of two fixed text values; exact case matters wherever they
         * are compared.
         */
        String ENABLED = "enabled";
        String DISABLED = "disabled";
    }

}
