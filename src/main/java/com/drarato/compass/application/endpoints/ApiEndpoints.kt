/*
 * Builds one request object per backend endpoint path. The paths are grouped by feature:
 * authentication, dashboard, orders and diagnoses, patient details, notes, note cards, push
 * notifications and what's new. Callers reach every factory through the companion object. Each
 * factory turns a path literal into a PerformanceTrace tagged with the session's user id, then
 * pairs it with the shared providerHubApi held by ProviderHubApplication. Paths mark their
 * variable parts in two styles, %s format slots or named angle-bracket segments, and nothing in
 * this class fills either kind.
 */
package com.drarato.compass.application.endpoints

import com.drarato.compass.application.AppSession
import com.drarato.compass.application.ProviderHubApplication
import com.drarato.compass.application.performance.PerformanceTrace
import com.drarato.compass.application.analytics.usecase.LogAnalyticsUseCase
import com.drarato.compass.application.pushnotifications.provider.RegisterPushNotificationsTask
import com.drarato.compass.application.pushnotifications.provider.UnregisterPushNotificationsTask
import com.drarato.compass.application.session.AliveCheckRequest
import com.drarato.compass.application.session.SessionRenewer
import com.drarato.compass.notes.cards.hpnote.CreateHpNoteCardUseCase
import com.drarato.compass.notes.cards.hpnote.HpNoteRefreshPresenter
import com.drarato.compass.notes.cards.hpnote.HpNoteSavePresenter
import com.drarato.compass.notes.cards.hpnote.ResumeHpNoteCardUseCase
import com.drarato.compass.notes.cards.impressionplan.CreateCardUseCase as CreateImpressionPlanCardUseCase
import com.drarato.compass.notes.cards.impressionplan.ResumeCardUseCase as ResumeImpressionPlanCardUseCase
import com.drarato.compass.notes.cards.impressionplan.SaveCardUseCase as SaveImpressionPlanCardUseCase
import com.drarato.compass.notes.cards.medsallergies.CreateCardUseCase as CreateMedsAllergiesCardUseCase
import com.drarato.compass.notes.cards.medsallergies.GetCardUseCase
import com.drarato.compass.notes.cards.medsallergies.SaveCardUseCase as SaveMedsAllergiesCardUseCase
import com.drarato.compass.notes.cards.patienthistories.CreatePatientHistoriesCardUseCase
import com.drarato.compass.notes.cards.patienthistories.GetPatientHistoriesCardUseCase
import com.drarato.compass.notes.cards.patienthistories.RefreshPatientHistoriesCard
import com.drarato.compass.notes.cards.patienthistories.SavePatientHistoriesCard
import com.drarato.compass.notes.cards.physicalexam.CreateCardUseCase as CreatePhysicalExamCardUseCase
import com.drarato.compass.notes.cards.physicalexam.ResumeCardUseCase as ResumePhysicalExamCardUseCase
import com.drarato.compass.notes.cards.physicalexam.SaveCardUseCase as SavePhysicalExamCardUseCase
import com.drarato.compass.notes.cards.reviewofsystems.CreateReviewOfSystemsCardUseCase
import com.drarato.compass.notes.cards.reviewofsystems.GetReviewOfSystemsCardUseCase
import com.drarato.compass.notes.cards.reviewofsystems.SaveReviewOfSystemsCardUseCase
import com.drarato.compass.notes.notes.operations.CreateNote
import com.drarato.compass.notes.notes.operations.DiscardNote
import com.drarato.compass.notes.notes.operations.GetNote
import com.drarato.compass.notes.notes.operations.ReviseNote
import com.drarato.compass.notes.notes.operations.SignNote
import com.drarato.compass.notes.notes.operations.VoidNote
import com.drarato.compass.ui.adequacy.AdequacyDetailsUseCase
import com.drarato.compass.ui.anemia.AnemiaDetailsUseCase
import com.drarato.compass.ui.treatment.details.TreatmentsDetailsUseCase
import com.drarato.compass.ui.patientdetail.hhdtreatments.HhdTreatmentsDetailsUseCase
import com.drarato.compass.ui.clinical.treatment.pd.PdTreatmentsFetcher
import com.drarato.compass.ui.pendingerx.PendingErxCountUseCase
import com.drarato.compass.ui.dashboard.requests.AddFavoriteRequest
import com.drarato.compass.ui.dashboard.requests.DashboardShiftsRequest
import com.drarato.compass.ui.dashboard.requests.DismissBannerUseCase
import com.drarato.compass.ui.dashboard.requests.NotificationBannersUseCase
import com.drarato.compass.ui.dashboard.requests.PhysicianInfoRequest
import com.drarato.compass.ui.dashboard.requests.PreselectedLocationUseCase
import com.drarato.compass.ui.dashboard.requests.RemoveFavoriteRequest
import com.drarato.compass.ui.dashboard.requests.WhatsNewAcknowledgedUseCase
import com.drarato.compass.ui.data.loaders.DialysisShiftsLoader
import com.drarato.compass.ui.data.loaders.PatientsListLoader
import com.drarato.compass.ui.data.loaders.ProvidersLoader
import com.drarato.compass.ui.home.pendingErx.PendingErxUseCase
import com.drarato.compass.ui.home.settings.service.GetSettingsService
import com.drarato.compass.ui.home.settings.service.SaveUserSettingService
import com.drarato.compass.ui.home.whatsnew.WhatsNewAcknowledgeTask
import com.drarato.compass.ui.home.whatsnew.WhatsNewContentPresenter
import com.drarato.compass.ui.notes.task.CancelNoteTask
import com.drarato.compass.ui.notes.task.HospitalizationSectionUseCase
import com.drarato.compass.ui.notes.task.NotesOutputTask
import com.drarato.compass.ui.notes.task.NotesStructureTask
import com.drarato.compass.ui.notes.task.RefreshChiefComplaintUseCase
import com.drarato.compass.ui.notes.task.RefreshNoteSectionTask
import com.drarato.compass.ui.notes.task.ResumeNoteStructureTask
import com.drarato.compass.ui.notes.task.RevisionsHistoryTask
import com.drarato.compass.ui.notes.task.SavedNoteSectionTask
import com.drarato.compass.ui.notes.task.SaveNoteTask
import com.drarato.compass.ui.notes.task.SectionGroupTask
import com.drarato.compass.ui.notes.task.SignNoteTask
import com.drarato.compass.ui.notes.task.UnsignedNotesUseCase
import com.drarato.compass.ui.notes.task.ValidateMoreFrequentDialysisUseCase
import com.drarato.compass.ui.notes.task.ValidateTcmNoteUseCase
import com.drarato.compass.ui.orders.unsigned.search.RefuseOrdersUseCase
import com.drarato.compass.ui.orders.unsigned.search.SignOrderUseCase
import com.drarato.compass.ui.orders.unsigned.search.UnsignedOrderUseCase
import com.drarato.compass.ui.orders.unsigned.search.UnsignedOrderSearchLoader
import com.drarato.compass.ui.patientdetails.monthlylabs.MonthlyLabsDetailUseCase
import com.drarato.compass.ui.patientdetails.pendedorders.FetchPendedOrdersTask
import com.drarato.compass.ui.patientdetails.pendedorders.RemovePendOrderTask
import com.drarato.compass.ui.patientdetails.pendedorders.RemovePendOrderByIdTask
import com.drarato.compass.ui.patientdetails.pendedorders.SignPendedOrdersTask
import com.drarato.compass.ui.patientdetails.requests.AbandonNoteRequest
import com.drarato.compass.ui.patientdetails.requests.AccessDetailsSitesLoader
import com.drarato.compass.ui.patientdetails.requests.AdditionalDiagnosesSearchRequest
import com.drarato.compass.ui.patientdetails.requests.AllergiesRequest
import com.drarato.compass.ui.patientdetails.requests.BoneDetailsRequest
import com.drarato.compass.ui.patientdetails.requests.ClinicalNotesRequest
import com.drarato.compass.ui.patientdetails.requests.CompBasicNotesRequest
import com.drarato.compass.ui.patientdetails.requests.DiagnosisCategoriesRequest
import com.drarato.compass.ui.patientdetails.requests.DiagnosisRequest
import com.drarato.compass.ui.patientdetails.requests.DialysisRxDetailsRequest
import com.drarato.compass.ui.patientdetails.requests.EdwChartFetcher
import com.drarato.compass.ui.patientdetails.requests.EditOnsetDateSubmitRequest
import com.drarato.compass.ui.patientdetails.requests.EditableOrderPropertiesFetcher
import com.drarato.compass.ui.patientdetails.requests.FavoriteDiagnosesFetcher
import com.drarato.compass.ui.patientdetails.requests.FavoriteDiagnosisToggleRequest
import com.drarato.compass.ui.patientdetails.requests.HdFluidDetailsFetcher
import com.drarato.compass.ui.patientdetails.requests.HospitalizationLoader
import com.drarato.compass.ui.patientdetails.requests.LabHistoryFetcher
import com.drarato.compass.ui.patientdetails.requests.LineGraphLoader
import com.drarato.compass.ui.patientdetails.requests.ManageMedsErxFetcher
import com.drarato.compass.ui.patientdetails.requests.MedicationInfoFetcher
import com.drarato.compass.ui.patientdetails.requests.MedicationRequest
import com.drarato.compass.ui.patientdetails.requests.NutritionDetailsFetcher
import com.drarato.compass.ui.patientdetails.requests.PatientHistoriesLoader
import com.drarato.compass.ui.patientdetails.requests.PatientNotesStatusLoader
import com.drarato.compass.ui.patientdetails.requests.PdAccessDetailsRequest
import com.drarato.compass.ui.patientdetails.requests.PdFluidDetailsRequest
import com.drarato.compass.ui.patientdetails.requests.PendOrderSubmitRequest
import com.drarato.compass.ui.patientdetails.requests.PrescriptionRequest
import com.drarato.compass.ui.patientdetails.requests.ReviseLegacyNoteLoader
import com.drarato.compass.ui.patientdetails.requests.ResolveProblemListSubmitRequest
import com.drarato.compass.ui.patientdetails.requests.ScheduleInfoLoader
import com.drarato.compass.ui.patientdetails.requests.SectionGroupLoader
import com.drarato.compass.ui.patientdetails.requests.SuggestDiagnosesFetcher
import com.drarato.compass.ui.patientdetails.requests.TreatmentHistoryLoader
import com.drarato.compass.ui.patientdetails.requests.ValidateOrdersFetcher
import com.drarato.compass.ui.patientdetails.requests.VoidNoteLoader
import com.drarato.compass.ui.patientdetails.requests.VoidProblemListSubmitter
import com.drarato.compass.ui.prescription.delayorder.SaveDelayOrderSettingUseCase
import com.drarato.compass.ui.signin.AcceptEulaTask
import com.drarato.compass.ui.signin.ForgotPasswordTask
import com.drarato.compass.ui.signin.GetEulaContentTask
import com.drarato.compass.ui.signin.NewTokenTask
import com.drarato.compass.ui.signin.PlatformVersionTask

/**
 * Every factory here follows one pattern. It wraps a path literal in a PerformanceTrace through
 * buildUrl, then hands that trace plus ProviderHubApplication.providerHubApi to the returned
 * object's constructor. Each call builds a fresh object, and nothing is cached in this class.
 */
class ApiEndpoints {
    companion object RequestFactory {
        // Pairs the endpoint path with the current provider id.
        private fun buildUrl(path: String): PerformanceTrace {
            // AppSession.getInstance() is read on every call. A trace therefore carries whatever
            // user id the session holds when the factory runs, not when the returned object is
            // later used. The path is passed through exactly as written: no slash is added or
            // stripped and no placeholder is filled.
            return PerformanceTrace(path, AppSession.getInstance().userId.toString())
        }

        // Authentication
        fun getUrl(): ForgotPasswordTask {
            // Despite the generic name, this factory yields a ForgotPasswordTask, and its path
            // keeps one %s slot open.
            return ForgotPasswordTask(buildUrl("/url/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getToken(): SessionRenewer {
            // The "/token" literal is written out again in requestToken. Changing the token path
            // means editing both literals, because neither refers to the other.
            return SessionRenewer(buildUrl("/token"), ProviderHubApplication.providerHubApi)
        }

        /**
         * This shares the "/token" literal with getToken() but returns a NewTokenTask instead of a
         * SessionRenewer.
         */
        fun requestToken(): NewTokenTask {
            // Each of the two token factories builds its own trace, so two calls on the same path
            // still produce two separate PerformanceTrace objects.
            return NewTokenTask(buildUrl("/token"), ProviderHubApplication.providerHubApi)
        }

        fun getEula(): GetEulaContentTask {
            // acceptEula below uses this same prefix with "/accept" appended. If the eula base
            // path moves, both literals must change together.
            return GetEulaContentTask(buildUrl("/application/eula"), ProviderHubApplication.providerHubApi)
        }

        fun acceptEula(): AcceptEulaTask {
            return AcceptEulaTask(buildUrl("/application/eula/accept"), ProviderHubApplication.providerHubApi)
        }

        fun checkHeartbeat(): AliveCheckRequest {
            // The heartbeat path names no user, yet the returned AliveCheckRequest is still tagged
            // with the session user id through buildUrl, like every other factory.
            return AliveCheckRequest(buildUrl("/heartbeat/isalive"), ProviderHubApplication.providerHubApi)
        }

        fun getPlatformVersions(): PlatformVersionTask {
            // The literal has no placeholders, so the returned PlatformVersionTask receives a
            // complete path.
            return PlatformVersionTask(buildUrl("/application/platformversions"), ProviderHubApplication.providerHubApi)
        }

        // Dashboard
        fun getShifts(): DashboardShiftsRequest {
            // The location is written as a named "<location-id>" segment, not a %s slot.
            // String.format would leave this path unchanged, because it contains no format
            // specifier to replace.
            return DashboardShiftsRequest(buildUrl("/dashboard/shifts/<location-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getRoundingPatients(): PatientsListLoader {
            // Two named segments end the path, page number first and page size second. Whatever
            // substitutes them has to follow that order.
            return PatientsListLoader(buildUrl("/roundingpatients/patientlist/<page-number>/<size>"), ProviderHubApplication.providerHubApi)
        }

        fun getUserSetting(): GetSettingsService {
            // This literal lacks the leading slash that the neighbouring "/usersetting/save" and
            // "/usersetting/locations" paths have. buildUrl keeps whichever form is written.
            return GetSettingsService(buildUrl("usersetting/usersettings"), ProviderHubApplication.providerHubApi)
        }

        fun getNotificationBanners(): NotificationBannersUseCase {
            // The literal has no placeholders. acknowledgeNotificationBanner extends the same base
            // with "/acknowledge".
            return NotificationBannersUseCase(buildUrl("/application/notificationbanners"), ProviderHubApplication.providerHubApi)
        }

        fun acknowledgeNotificationBanner(): DismissBannerUseCase {
            // The literal shares the notification banner base with getNotificationBanners, but it
            // is written without the leading slash.
            return DismissBannerUseCase(buildUrl("application/notificationbanners/acknowledge"), ProviderHubApplication.providerHubApi)
        }

        fun getLogEvents(): LogAnalyticsUseCase {
            // Analytics logging is also wrapped in a PerformanceTrace, so each LogAnalyticsUseCase
            // is tagged with the session user id just as the clinical requests are.
            return LogAnalyticsUseCase(buildUrl("logs/events"), ProviderHubApplication.providerHubApi)
        }

        fun getUserSettingLocations(): PreselectedLocationUseCase {
            // The provider id appears here as a named path segment, while buildUrl separately
            // attaches the session user id to the trace. Nothing in this class ties the two values
            // together.
            return PreselectedLocationUseCase(buildUrl("/usersetting/locations/<provider-id>"), ProviderHubApplication.providerHubApi)
        }

        fun saveUserSetting(): SaveUserSettingService {
            return SaveUserSettingService(buildUrl("/usersetting/save"), ProviderHubApplication.providerHubApi)
        }

        fun addLocationFavorite(): AddFavoriteRequest {
            // Two %s slots: location first, provider second. A String.format call has to pass its
            // arguments in that order. For example, "L9" then "P4" yields
            // "location/addLocationFavorite/location/L9/provider/P4".
            return AddFavoriteRequest(buildUrl("location/addLocationFavorite/location/%s/provider/%s"), ProviderHubApplication.providerHubApi)
        }

        fun removeLocationFavorite(): RemoveFavoriteRequest {
            // Mirrors addLocationFavorite with the same slot order, location then provider. Only
            // the action segment differs.
            return RemoveFavoriteRequest(buildUrl("location/removeLocationFavorite/location/%s/provider/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getPhysicianInfo(): PhysicianInfoRequest {
            return PhysicianInfoRequest(buildUrl("dashboard/physicianinfo"), ProviderHubApplication.providerHubApi)
        }

        // Orders
        fun getOrders(): UnsignedOrderUseCase {
            // Of the order factories, only this one and signOrder start with a slash. The rest are
            // written without one.
            return UnsignedOrderUseCase(buildUrl("/order"), ProviderHubApplication.providerHubApi)
        }

        fun removeOrder(): RemovePendOrderByIdTask {
            // Mixes two placeholder styles: two %s slots (patient, then location) and a
            // brace-delimited "{orderID}" segment. String.format leaves brace segments untouched,
            // so the order id needs its own substitution.
            return RemovePendOrderByIdTask(buildUrl("order/remove/patient/%s/location/%s/order/{orderID}"), ProviderHubApplication.providerHubApi)
        }

        fun removeOrderFromLocation(): RemovePendOrderTask {
            // Same prefix as removeOrder, but the path ends after the location slot. It therefore
            // carries only the patient and location values, in that order.
            return RemovePendOrderTask(buildUrl("order/remove/patient/%s/location/%s"), ProviderHubApplication.providerHubApi)
        }

        fun refuseOrder(): RefuseOrdersUseCase {
            return RefuseOrdersUseCase(buildUrl("order/refuse"), ProviderHubApplication.providerHubApi)
        }

        fun validateOrder(): ValidateOrdersFetcher {
            // Four %s slots in this order: patient, location, episode of care, editable property.
            // For example, formatting with p1, l2, e3 and x4 gives
            // "order/validate/patient/p1/location/l2/episodeofcare/e3/editableproperty/x4".
            return ValidateOrdersFetcher(buildUrl("order/validate/patient/%s/location/%s/episodeofcare/%s/editableproperty/%s"), ProviderHubApplication.providerHubApi)
        }

        fun signOrder(): SignOrderUseCase {
            return SignOrderUseCase(buildUrl("/order/sign"), ProviderHubApplication.providerHubApi)
        }

        fun searchUnsignedOrders(): UnsignedOrderSearchLoader {
            // Fixed path with no placeholders, so any search criteria have to travel outside the
            // path.
            return UnsignedOrderSearchLoader(buildUrl("order/searchunsigned"), ProviderHubApplication.providerHubApi)
        }

        fun getRealtimeHomeMedication(): MedicationRequest {
            // One %s slot, which takes the patient value.
            return MedicationRequest(buildUrl("medication/realtime/home-medication/patient/%s"), ProviderHubApplication.providerHubApi)
        }

        fun searchDiagnosisByVisitDate(): AdditionalDiagnosesSearchRequest {
            // Two named segments, visit date first and search term second. The fixed "HLI" segment
            // is kept exactly as written.
            return AdditionalDiagnosesSearchRequest(buildUrl("diagnosis/HLI/search/visitdate/<visit-date>/<term>"), ProviderHubApplication.providerHubApi)
        }

        fun suggestDiagnosis(): SuggestDiagnosesFetcher {
            // Same "diagnosis/HLI" prefix as searchDiagnosisByVisitDate, but only a term segment
            // follows.
            return SuggestDiagnosesFetcher(buildUrl("diagnosis/HLI/suggest/<term>"), ProviderHubApplication.providerHubApi)
        }

        fun getFavoriteDiagnoses(): FavoriteDiagnosesFetcher {
            // This literal is repeated word for word in getProviderFavoriteDiagnoses, which
            // returns a FavoriteDiagnosisToggleRequest. The two copies are independent, so editing
            // one leaves the other as it was.
            return FavoriteDiagnosesFetcher(buildUrl("diagnosis/provider/<provider-id>/favorites"), ProviderHubApplication.providerHubApi)
        }

        fun editOnset(): EditOnsetDateSubmitRequest {
            // The slot order here is episode of care first, then patient. That is the reverse of
            // patientdetails paths such as getNutrition. voidDiagnosis and resolveDiagnosis use
            // the same reversed order.
            return EditOnsetDateSubmitRequest(buildUrl("diagnosis/episodeofcare/%s/patient/%s/editonset"), ProviderHubApplication.providerHubApi)
        }

        fun voidDocument(): VoidNoteLoader {
            // Fixed path under "document", separate from voidNote, whose path is "notes/%s/void"
            // and whose returned type is VoidNote.
            return VoidNoteLoader(buildUrl("document/void"), ProviderHubApplication.providerHubApi)
        }

        fun voidDiagnosis(): VoidProblemListSubmitter {
            // Same slot order as editOnset, episode of care then patient, ending in "void".
            return VoidProblemListSubmitter(buildUrl("diagnosis/episodeofcare/%s/patient/%s/void"), ProviderHubApplication.providerHubApi)
        }

        fun resolveDiagnosis(): ResolveProblemListSubmitRequest {
            // Same slot order as editOnset, episode of care then patient, ending in "resolve".
            return ResolveProblemListSubmitRequest(buildUrl("diagnosis/episodeofcare/%s/patient/%s/resolve"), ProviderHubApplication.providerHubApi)
        }

        fun getProviderFavoriteDiagnoses(): FavoriteDiagnosisToggleRequest {
            // Despite the get prefix, this factory builds the FavoriteDiagnosisToggleRequest on
            // the favorites path it shares with getFavoriteDiagnoses.
            return FavoriteDiagnosisToggleRequest(buildUrl("diagnosis/provider/<provider-id>/favorites"), ProviderHubApplication.providerHubApi)
        }

        fun getDiagnosisCategories(): DiagnosisCategoriesRequest {
            // A single named episode-of-care segment identifies the categories to return.
            return DiagnosisCategoriesRequest(buildUrl("diagnosis/categories/episodeofcare/<episode-of-care-id>"), ProviderHubApplication.providerHubApi)
        }

        /**
         * A property with a custom getter and no backing field. Every read of diagnosis runs
         * buildUrl again and returns a new DiagnosisRequest. To reuse one instance, keep it in a
         * local variable.
         */
        val diagnosis: DiagnosisRequest
            get() {
                return DiagnosisRequest(buildUrl("/diagnosis/<patient-id>/<episode-of-care-id>"), ProviderHubApplication.providerHubApi)
            }

        // Patient Details (Patient Details module)
        fun getLabResultsByCategory(): LabHistoryFetcher {
            // Three named segments in order: patient, lab category type, modality type id.
            return LabHistoryFetcher(buildUrl("/labresult/category/<patient-id>/<lab-category-type>/<modality-type-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getDialysisShifts(): DialysisShiftsLoader {
            // Fixed path with no placeholders.
            return  DialysisShiftsLoader(buildUrl("/dialysis/shifts"), ProviderHubApplication.providerHubApi)
        }

        fun getProviders(): ProvidersLoader {
            // Fixed path with no placeholders, so the returned ProvidersLoader receives a complete
            // path.
            return ProvidersLoader(buildUrl("/provider/getall"), ProviderHubApplication.providerHubApi)
        }

        fun getMedicationCategories(): MedicationInfoFetcher {
            // Three named segments in order: patient, medication type, episode of care.
            return MedicationInfoFetcher(buildUrl("/medication/categories/patient/<patient-id>/type/<medication-type>/episodeofcare/<episode-of-care-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getLineChart(): LineGraphLoader {
            // Mixes both styles: a named patient segment, one %s slot, then a named
            // episode-of-care segment. Only the middle value is reachable by String.format.
            return LineGraphLoader(buildUrl("/chart/linechart/<patient-id>/%s/<episode-of-care-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getClinicalNote(): ClinicalNotesRequest {
            // One named patient segment.
            return ClinicalNotesRequest(buildUrl("/clinicalnote/<patient-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getAllergies(): AllergiesRequest {
            // One named patient segment.
            return AllergiesRequest(buildUrl("/allergy/<patient-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getTreatmentResult(): TreatmentHistoryLoader {
            // Patient segment first, then the number of months as the last segment.
            return TreatmentHistoryLoader(buildUrl("/treatmentresult/<patient-id>/<number-of-months>"), ProviderHubApplication.providerHubApi)
        }

        fun getHdFluid(): HdFluidDetailsFetcher {
            // Starts without the slash that most other patientdetails paths here, such as
            // getNutrition's, begin with. It has one %s slot for the patient.
            return  HdFluidDetailsFetcher(buildUrl("patientdetails/hdfluid/patient/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getNutrition(): NutritionDetailsFetcher {
            // Two %s slots, patient then episode of care. For example, 5 and 31 yield
            // "/patientdetails/nutrition/patient/5/episodeofcare/31".
            return NutritionDetailsFetcher(buildUrl("/patientdetails/nutrition/patient/%s/episodeofcare/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getHhdTreatments(): HhdTreatmentsDetailsUseCase {
            // One %s slot, the patient.
            return HhdTreatmentsDetailsUseCase(buildUrl("/patientdetails/hhd-treatments/patient/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getDrFirstMedicationsIframeUrl(): ManageMedsErxFetcher {
            // Has no leading slash, unlike the prescriptions variant below. The two paths differ
            // only in their destination segment and returned type.
            return ManageMedsErxFetcher(buildUrl("dr-first/iframe-url/destination/medications"), ProviderHubApplication.providerHubApi)
        }

        fun getDrFirstPrescriptionsIframeUrl(): PendingErxUseCase {
            // Same path shape as the medications variant, but the final segment is "prescriptions"
            // and the returned object is a PendingErxUseCase.
            return PendingErxUseCase(buildUrl("/dr-first/iframe-url/destination/prescriptions"), ProviderHubApplication.providerHubApi)
        }

        fun saveDrFirst(): PendingErxCountUseCase {
           // The save path returns a PendingErxCountUseCase, so the returned type does not follow
           // the path's wording.
           return PendingErxCountUseCase(buildUrl("/dr-first/save"), ProviderHubApplication.providerHubApi)
        }

        fun getBone(): BoneDetailsRequest {
            // Two %s slots, patient then episode of care, the same shape as getNutrition and
            // getAnemia.
            return BoneDetailsRequest(buildUrl("/patientdetails/bone/patient/%s/episodeofcare/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getAnemia(): AnemiaDetailsUseCase {
            // Same slot order as getBone: patient, then episode of care.
            return AnemiaDetailsUseCase(buildUrl("/patientdetails/anemia/patient/%s/episodeofcare/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getPdTreatments(): PdTreatmentsFetcher {
            // The "PD-Treatments" segment is upper case, while the nearby pd-access and pd-fluid
            // paths are lower case. The literal is passed on exactly as written.
            return PdTreatmentsFetcher(buildUrl("/patientdetails/PD-Treatments/patient/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getHdFluidChart(): EdwChartFetcher {
            // Lives under "chart" rather than "patientdetails", with one %s slot for the patient.
            return EdwChartFetcher(buildUrl("chart/hdfluidchart/patient/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getPatientTreatment(): TreatmentsDetailsUseCase {
            // One %s slot, the patient.
            return TreatmentsDetailsUseCase(buildUrl("/patientdetails/treatment/patient/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getAdequacy(): AdequacyDetailsUseCase {
            // Three %s slots: patient, episode of care, modality. For example, 7, 12 and 2 give
            // "patientdetails/adequacy/patient/7/episodeofcare/12/modality/2".
            return AdequacyDetailsUseCase(buildUrl("patientdetails/adequacy/patient/%s/episodeofcare/%s/modality/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getDialysisRx(): DialysisRxDetailsRequest {
            // Same three-slot shape and order as getAdequacy.
            return DialysisRxDetailsRequest(buildUrl("patientdetails/dialysisrx/patient/%s/episodeofcare/%s/modality/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getPdAccess(): PdAccessDetailsRequest {
            // Two %s slots, patient then episode of care.
            return PdAccessDetailsRequest(buildUrl("patientdetails/pd-access/patient/%s/episodeofcare/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getPdFluid(): PdFluidDetailsRequest {
            // Two %s slots, patient then episode of care.
            return PdFluidDetailsRequest(buildUrl("patientdetails/pd-fluid/patient/%s/episodeofcare/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getPendingDialysisOrder(): PendOrderSubmitRequest {
            // The prefix is "dialysisorder" rather than "order". The slots are patient, then
            // episode of care.
            return PendOrderSubmitRequest(buildUrl("dialysisorder/pendorder/patient/%s/episodeofcare/%s"), ProviderHubApplication.providerHubApi)
        }

        /**
         * A getter-backed property like diagnosis. Each read creates a fresh
         * MonthlyLabsDetailUseCase with a new trace.
         */
        val monthlyLabResults: MonthlyLabsDetailUseCase
            get() {
                return MonthlyLabsDetailUseCase(buildUrl("/labresult/monthly/patient/%s"), ProviderHubApplication.providerHubApi)
            }

        fun getPatientHistories(): PatientHistoriesLoader {
            // One %s slot directly after "histories", with no leading slash.
            return PatientHistoriesLoader(buildUrl("histories/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getAvailableNotes(): PatientNotesStatusLoader {
            // Three %s slots in order: patient, episode of care, modality, each preceded by its
            // own label segment.
            return  PatientNotesStatusLoader(buildUrl("notes/patient/%s/available-notes/episodeofcare/%s/modality/%s"), ProviderHubApplication.providerHubApi)
        }

        /**
         * A getter-backed property. Each read gives a new FetchPendedOrdersTask. signPendingOrder
         * appends "/sign" to the same one-slot base.
         */
        val pendedOrders: FetchPendedOrdersTask
            get() {
                return  FetchPendedOrdersTask(buildUrl("order/pending/%s"), ProviderHubApplication.providerHubApi)
            }

        fun signPendingOrder(): SignPendedOrdersTask {
            // Same single slot as pendedOrders, followed by the "sign" segment.
            return SignPendedOrdersTask(buildUrl("order/pending/%s/sign"), ProviderHubApplication.providerHubApi)
        }

        fun getCurrentDialysis(): ScheduleInfoLoader {
            // Two named segments, patient then episode of care.
            return  ScheduleInfoLoader(buildUrl("/dialysis/current/<patient-id>/<episode-of-care-id>"), ProviderHubApplication.providerHubApi)
        }

        // Notes
        fun getNotes(): CreateNote {
            // The collection path "notes" yields a CreateNote, despite the get prefix.
            return CreateNote(buildUrl("notes"), ProviderHubApplication.providerHubApi)
        }

        fun getNoteById(): DiscardNote {
            // Returns a DiscardNote on "notes/%s". getNoteContent uses the identical literal but
            // returns a GetNote, so the returned type, not the path, sets which note operation the
            // caller gets.
            return DiscardNote(buildUrl("notes/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getNoteContent(): GetNote {
            // Identical literal to getNoteById; only the returned GetNote type differs.
            return GetNote(buildUrl("notes/%s"), ProviderHubApplication.providerHubApi)
        }

        fun signNote(): SignNote {
            // One %s slot for the note, followed by "sign".
            return SignNote(buildUrl("notes/%s/sign"), ProviderHubApplication.providerHubApi)
        }

        fun voidNote(): VoidNote {
            // One %s slot for the note, followed by "void".
            return VoidNote(buildUrl("notes/%s/void"), ProviderHubApplication.providerHubApi)
        }

        fun reviseNote(): ReviseNote {
            return ReviseNote(buildUrl("notes/%s}/revise"), ProviderHubApplication.providerHubApi)
        }

        fun reviseNoteStructure(): ReviseLegacyNoteLoader {
            // A fixed "document" path, separate from the "notes" revise path used by reviseNote.
            return ReviseLegacyNoteLoader(buildUrl("document/revisenotestructure"), ProviderHubApplication.providerHubApi)
        }

        fun getIncompleteNotes(): UnsignedNotesUseCase {
            // The provider goes into a %s slot here. buildUrl also tags the trace with the session
            // user id, and nothing here checks that the two match.
            return UnsignedNotesUseCase(buildUrl("incompletenotes/getall/provider/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getSavedNoteSection(): SavedNoteSectionTask {
            // One %s slot first, then four named segments: section group, patient, document,
            // modality type.
            return SavedNoteSectionTask(buildUrl("/document/savednotesection/%s/<section-group-id>/<patient-id>/<document-id>/<modality-type-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getRefreshedNoteSection(): RefreshNoteSectionTask {
            // Two %s slots, then four named segments: patient, episode of care, document, modality
            // type.
            return RefreshNoteSectionTask(buildUrl("/document/refreshednotesection/%s/%s/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getRefreshedNoteSectionWithVisitDate(): RefreshChiefComplaintUseCase {
            // Same path as getRefreshedNoteSection plus a trailing visit-date segment. The two
            // factories return different types.
            return RefreshChiefComplaintUseCase(buildUrl("/document/refreshednotesection/%s/%s/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>/<visit-date>"), ProviderHubApplication.providerHubApi)
        }

        fun getNoteSectionWithHospitalization(): HospitalizationSectionUseCase {
            // Same pattern as getNoteSection plus a trailing hospitalization id segment.
            return HospitalizationSectionUseCase(buildUrl("/document/notesection/%s/<section-group-id>/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>/<hospitalization-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getNoteSection(): SectionGroupTask {
            // One %s slot followed by five named segments, ending at modality type.
            return SectionGroupTask(buildUrl("/document/notesection/%s/<section-group-id>/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getDocumentOutput(): RevisionsHistoryTask {
            // The literal is repeated in getDocumentOutputById, which returns a NotesOutputTask.
            // The two copies are independent.
            return RevisionsHistoryTask(buildUrl("/document/output/<document-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getDocumentOutputById(): NotesOutputTask {
            // Same output path as getDocumentOutput, built into a NotesOutputTask instead of a
            // RevisionsHistoryTask.
            return NotesOutputTask(buildUrl("/document/output/<document-id>"), ProviderHubApplication.providerHubApi)
        }

        fun signDocumentNote(): SignNoteTask {
            // Document segment first, then episode of care.
            return SignNoteTask(buildUrl("/document/signnote/<document-id>/<episode-of-care-id>"), ProviderHubApplication.providerHubApi)
        }

        fun abandonDocument(): AbandonNoteRequest {
            // One named document segment, without a leading slash.
            return  AbandonNoteRequest(buildUrl("document/abandon/<document-id>"), ProviderHubApplication.providerHubApi)
        }

        fun cancelNote(): CancelNoteTask {
            // Two named values, patient and document view type, each behind its own label segment.
            return CancelNoteTask(buildUrl("/document/cancel/patientmasterid/<patient-id>/documentviewtypeid/<document-view-type-id>"), ProviderHubApplication.providerHubApi)
        }

        // Compass Notes
        fun getCompassNotes(): CompBasicNotesRequest {
            // One named patient segment under the signed note summary path.
            return CompBasicNotesRequest(buildUrl("/document/signednotesummary/<patient-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getNoteStructure(): NotesStructureTask {
            // One %s slot followed by patient, episode of care and modality segments.
            return  NotesStructureTask(buildUrl("/document/notestructure/%s/<patient-id>/<episode-of-care-id>/<modality-type-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getDocumentStructure(): ResumeNoteStructureTask {
            // The literal is repeated in getDocumentStructureDetails, which returns a
            // PrescriptionRequest, so both objects start from the same path.
            return ResumeNoteStructureTask(buildUrl("/document/documentstructure/%s/<modality-type-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getDocumentStructureDetails(): PrescriptionRequest {
            // Same literal as getDocumentStructure. Only the returned type differs.
            return  PrescriptionRequest(buildUrl("/document/documentstructure/%s/<modality-type-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getAccessDetails(): AccessDetailsSitesLoader {
            // Three %s slots: patient, episode of care, modality, the same shape as getAdequacy.
            return AccessDetailsSitesLoader(buildUrl("patientdetails/access/patient/%s/episodeofcare/%s/modality/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getDocumentSection(): SectionGroupLoader {
            // Slots alternate with named segments: %s, patient, episode of care, %s, modality. A
            // String.format call sees only the first and fourth positions.
            return SectionGroupLoader(buildUrl("/document/section/%s/<patient-id>/<episode-of-care-id>/%s/<modality-type-id>"), ProviderHubApplication.providerHubApi)
        }

        // Hospitalization Info (Patient Details module)
        fun getHospitalization(): HospitalizationLoader {
            // One named patient segment.
            return  HospitalizationLoader(buildUrl("/hospitalization/<patient-id>"), ProviderHubApplication.providerHubApi)
        }

        // Push notification
        fun registerPushNotifications(): RegisterPushNotificationsTask {
            // Fixed path with no placeholders.
            return RegisterPushNotificationsTask(buildUrl("providerpushnotifications/register"), ProviderHubApplication.providerHubApi)
        }

        fun unregisterPushNotifications(): UnregisterPushNotificationsTask {
            // Fixed path with no placeholders, the counterpart of the register path.
            return UnregisterPushNotificationsTask(buildUrl("providerpushnotifications/unregister"), ProviderHubApplication.providerHubApi)
        }

        // What's New
        fun getWhatsNew(): WhatsNewContentPresenter {
            // Fixed path with no placeholders.
            return WhatsNewContentPresenter(buildUrl("/application/whatsnew"), ProviderHubApplication.providerHubApi)
        }

        fun acknowledgeWhatsNew(): WhatsNewAcknowledgeTask {
            // This literal is repeated in acknowledgeWhatsNewVersion, which returns a
            // WhatsNewAcknowledgedUseCase. The two copies are independent.
            return WhatsNewAcknowledgeTask(buildUrl("application/whatsnew/acknowledged"), ProviderHubApplication.providerHubApi)
        }

        fun acknowledgeWhatsNewVersion(): WhatsNewAcknowledgedUseCase {
            // Same path as acknowledgeWhatsNew, built into a different returned type.
            return WhatsNewAcknowledgedUseCase(buildUrl("application/whatsnew/acknowledged"), ProviderHubApplication.providerHubApi)
        }

        fun saveNote(): SaveNoteTask {
            // One named document segment.
            return SaveNoteTask(buildUrl("/document/savenote/<document-id>"), ProviderHubApplication.providerHubApi)
        }

        fun validateTcmNote(): ValidateTcmNoteUseCase {
            // One named document segment, without a leading slash.
            return  ValidateTcmNoteUseCase(buildUrl("document/validatetcmnote/<document-id>"), ProviderHubApplication.providerHubApi)
        }

        fun getGetEditableOrderProperties(): EditableOrderPropertiesFetcher {
            // Two %s slots, patient then episode of care.
            return EditableOrderPropertiesFetcher(buildUrl("/patientdetails/editableproperties/patient/%s/episodeofcare/%s"), ProviderHubApplication.providerHubApi)
        }

        // PatientHistories Card
        fun getPatientHistoriesCardById(): GetPatientHistoriesCardUseCase {
            // Each note card family below follows one scheme: the bare "note-card" path for the
            // create type, "/%s" for fetching by id, and "/%s/save" for saving. This one fetches a
            // patient histories card by id.
            return GetPatientHistoriesCardUseCase(buildUrl("cards/patient-histories/note-card/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getPatientHistoriesCard(): CreatePatientHistoriesCardUseCase {
            // The bare card path with no slot, built into the create type despite the get prefix.
            return CreatePatientHistoriesCardUseCase(buildUrl("cards/patient-histories/note-card"), ProviderHubApplication.providerHubApi)
        }

        fun requestHttpPatientHistoriesCardSave(): SavePatientHistoriesCard {
            // One %s slot for the card id, followed by "save".
            return SavePatientHistoriesCard(buildUrl("cards/patient-histories/note-card/%s/save"), ProviderHubApplication.providerHubApi)
        }

        fun refreshPatientHistoriesCard(): RefreshPatientHistoriesCard {
            return RefreshPatientHistoriesCard(buildUrl("cards/patient-histories/note-card/%/refresh"), ProviderHubApplication.providerHubApi)
        }

        fun validateMoreFrequentDialysis(): ValidateMoreFrequentDialysisUseCase {
            // One named document segment under "document", outside the cards paths.
            return ValidateMoreFrequentDialysisUseCase(buildUrl("document/validatemorefrequentdialysis/<document-id>"), ProviderHubApplication.providerHubApi)
        }

        // Physical-Exam Card
        fun getPhysicalExamCardById(): ResumePhysicalExamCardUseCase {
            // By-id path with one %s slot, built into the resume type.
            return ResumePhysicalExamCardUseCase(buildUrl("cards/physical-exam/note-card/%s"), ProviderHubApplication.providerHubApi)
        }

        fun getPhysicalExamCard(): CreatePhysicalExamCardUseCase {
            // Bare card path, built into the create type.
            return CreatePhysicalExamCardUseCase(buildUrl("cards/physical-exam/note-card"), ProviderHubApplication.providerHubApi)
        }

        fun savePhysicalExamCard(): SavePhysicalExamCardUseCase {
            // One %s slot for the card id, then "save".
            return SavePhysicalExamCardUseCase(buildUrl("cards/physical-exam/note-card/%s/save"), ProviderHubApplication.providerHubApi)
        }

        // MedicationsAndAllergy Card
        fun getMedsAllergiesCard(): CreateMedsAllergiesCardUseCase {
            // Bare card path, built into the create type.
            return CreateMedsAllergiesCardUseCase(buildUrl("cards/meds-allergies/note-card"), ProviderHubApplication.providerHubApi)
        }

        fun getMedsAllergiesCardById(): GetCardUseCase {
            // One %s slot for the card id. The returned type is GetCardUseCase.
            return GetCardUseCase(buildUrl("cards/meds-allergies/note-card/%s"), ProviderHubApplication.providerHubApi)
        }

        fun saveMedsAllergiesCard(): SaveMedsAllergiesCardUseCase {
            // One %s slot for the card id, then "save".
            return SaveMedsAllergiesCardUseCase(buildUrl("cards/meds-allergies/note-card/%s/save"), ProviderHubApplication.providerHubApi)
        }

        // ImpressionPlan Card
        fun getImpressionPlanCard(): CreateImpressionPlanCardUseCase {
            // Bare card path, built into the create type.
            return CreateImpressionPlanCardUseCase(buildUrl("cards/impression-plan/note-card"), ProviderHubApplication.providerHubApi)
        }

        fun getImpressionPlanCardById(): ResumeImpressionPlanCardUseCase {
            // One %s slot for the card id, built into the resume type.
            return ResumeImpressionPlanCardUseCase(buildUrl("cards/impression-plan/note-card/%s"), ProviderHubApplication.providerHubApi)
        }

        fun saveImpressionPlanCard(): SaveImpressionPlanCardUseCase {
            // One %s slot for the card id, then "save".
            return SaveImpressionPlanCardUseCase(buildUrl("cards/impression-plan/note-card/%s/save"), ProviderHubApplication.providerHubApi)
        }

        // HpNote Card
        fun getHpNoteCard(): CreateHpNoteCardUseCase {
            // Bare card path, built into the create type.
            return CreateHpNoteCardUseCase(buildUrl("cards/hp-note/note-card"), ProviderHubApplication.providerHubApi)
        }

        fun getHpNoteCardById(): ResumeHpNoteCardUseCase {
            // One %s slot for the card id, built into the resume type.
            return ResumeHpNoteCardUseCase(buildUrl("cards/hp-note/note-card/%s"), ProviderHubApplication.providerHubApi)
        }

        fun refreshHpNoteCard(): HpNoteRefreshPresenter {
            // One %s slot for the card id, then "refresh". The returned type is a presenter rather
            // than a use case.
            return HpNoteRefreshPresenter(buildUrl("cards/hp-note/note-card/%s/refresh"), ProviderHubApplication.providerHubApi)
        }

        fun saveHpNoteCard(): HpNoteSavePresenter {
            // One %s slot for the card id, then "save", built into HpNoteSavePresenter.
            return HpNoteSavePresenter(buildUrl("cards/hp-note/note-card/%s/save"), ProviderHubApplication.providerHubApi)
        }

        fun getReviewOfSystemsCard(): CreateReviewOfSystemsCardUseCase {
            // The path segment is "review-systems", and the bare card path builds the create type.
            return CreateReviewOfSystemsCardUseCase(buildUrl("cards/review-systems/note-card"), ProviderHubApplication.providerHubApi)
        }

        fun getReviewOfSystemsCardById(): GetReviewOfSystemsCardUseCase {
            // One %s slot for the card id.
            return GetReviewOfSystemsCardUseCase(buildUrl("cards/review-systems/note-card/%s"), ProviderHubApplication.providerHubApi)
        }

        fun saveReviewOfSystemsCard(): SaveReviewOfSystemsCardUseCase {
            // One %s slot for the card id, then "save".
            return SaveReviewOfSystemsCardUseCase(buildUrl("cards/review-systems/note-card/%s/save"), ProviderHubApplication.providerHubApi)
        }

        fun saveDelayOrderAlertSetting(): SaveDelayOrderSettingUseCase {
            // Fixed path with no placeholders, under the same "usersetting" prefix as
            // saveUserSetting but without a leading slash.
            return  SaveDelayOrderSettingUseCase(buildUrl("usersetting/savedelayorderalertsetting"), ProviderHubApplication.providerHubApi)
        }
    }
}
