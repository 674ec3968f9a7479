package com.drarato.compass.network;

import androidx.annotation.NonNull;

import com.drarato.compass.network.request.AddOrRemoveFavoriteDiagnosisRequest;
import com.drarato.compass.network.request.CreateCardRequest;
import com.drarato.compass.network.request.CreateNoteRequest;
import com.drarato.compass.network.request.DismissBannerRequest;
import com.drarato.compass.network.request.EditOnsetDateRequest;
import com.drarato.compass.network.request.LogAnalyticsRequest;
import com.drarato.compass.network.request.NewTokenRequest;
import com.drarato.compass.network.request.PatientsListRequest;
import com.drarato.compass.network.request.PendOrderRequest;
import com.drarato.compass.network.request.ProviderPushNotificationsRegistrationRequest;
import com.drarato.compass.network.request.RefreshPatientHistoriesCardRequest;
import com.drarato.compass.network.request.RefuseOrdersRequest;
import com.drarato.compass.network.request.RenewTokenRequest;
import com.drarato.compass.network.request.ResolveProblemListRequest;
import com.drarato.compass.network.request.ReviseLegacyNoteRequest;
import com.drarato.compass.network.request.ReviseVoidNoteRequest;
import com.drarato.compass.network.request.SaveHpNoteCardRequest;
import com.drarato.compass.network.request.SaveImpressionPlanCardRequest;
import com.drarato.compass.network.request.SaveMedsAllergiesCardRequest;
import com.drarato.compass.network.request.SavePatientHistoriesCardRequest;
import com.drarato.compass.network.request.SavePhysicalExamCardRequest;
import com.drarato.compass.network.request.SaveReviewOfSystemsCardRequest;
import com.drarato.compass.network.request.SearchUnsignedOrdersRequest;
import com.drarato.compass.network.request.SignNoteRequest;
import com.drarato.compass.network.request.SignPendedOrdersRequest;
import com.drarato.compass.network.request.SubmitNoteRequest;
import com.drarato.compass.network.request.VoidNoteRequest;
import com.drarato.compass.network.request.VoidProblemListRequest;
import com.drarato.compass.network.request.WhatsNewAcknowledgedRequest;
import com.drarato.compass.network.response.adequacy.AdequacyDetailResponse;
import com.drarato.compass.network.response.checkversion.PlatformVersionResponse;
import com.drarato.compass.network.response.closestlocation.ClosestLocationResponse;
import com.drarato.compass.network.response.dashboard.AddRemoveFavoriteLocationResponse;
import com.drarato.compass.network.response.dashboard.DashboardShiftsResponse;
import com.drarato.compass.network.response.dashboard.PhysicianInfoResponse;
import com.drarato.compass.network.response.edwchart.EDWChartResponse;
import com.drarato.compass.network.response.hospitalisationlist.HospitalizationResponse;
import com.drarato.compass.network.response.labhistory.LabHistoryResponse;
import com.drarato.compass.network.response.linegraph.LineGraphResponse;
import com.drarato.compass.network.response.locations.LocationsResponse;
import com.drarato.compass.network.response.montlylabs.MonthlyLabsDetailResponse;
import com.drarato.compass.network.response.notes.AbandonNoteResponse;
import com.drarato.compass.network.response.notes.CancelNoteResponse;
import com.drarato.compass.network.response.notes.CompNotesSectionGroupResponse;
import com.drarato.compass.network.response.notes.NotesOutputResponse;
import com.drarato.compass.network.response.notes.PatientNotesStatusResponse;
import com.drarato.compass.network.response.notes.RefreshChiefComplaintResponse;
import com.drarato.compass.network.response.notes.SignNoteResponse;
import com.drarato.compass.network.response.notes.SubmitNoteResponse;
import com.drarato.compass.network.response.notes.UnsignedNotesResponse;
import com.drarato.compass.network.response.notes.ValidateMoreFrequentDialysisResponse;
import com.drarato.compass.network.response.notes.ValidateTcmNoteResponse;
import com.drarato.compass.network.response.notes.VoidNoteResponse;
import com.drarato.compass.network.response.notificationbanner.NotificationBannerResponse;
import com.drarato.compass.network.response.onboarding.EulaAcceptResponse;
import com.drarato.compass.network.response.onboarding.EulaContentResponse;
import com.drarato.compass.network.response.onboarding.ForgotResponse;
import com.drarato.compass.network.response.onboarding.ManageMedsErxResponse;
import com.drarato.compass.network.response.onboarding.PendingErxResponse;
import com.drarato.compass.network.response.onboarding.SignInResponse;
import com.drarato.compass.network.response.onboarding.WhatsNewAcknowledgedResponse;
import com.drarato.compass.network.response.onboarding.WhatsNewResponse;
import com.drarato.compass.network.response.orders.RefuseOrdersResponse;
import com.drarato.compass.network.response.orders.SignOrderResponse;
import com.drarato.compass.network.response.orders.UnsignedOrderResponse;
import com.drarato.compass.network.response.patientdetail.AccessDetailsSitesResponse;
import com.drarato.compass.network.response.patientdetail.AddOrRemoveFavoriteDiagnosisResponse;
import com.drarato.compass.network.response.patientdetail.AdditionalDiagnosesResponse;
import com.drarato.compass.network.response.patientdetail.AllergiesResponse;
import com.drarato.compass.network.response.patientdetail.AnemiaDetailsResponse;
import com.drarato.compass.network.response.patientdetail.BoneDetailsResponse;
import com.drarato.compass.network.response.patientdetail.ClinicalNotesResponse;
import com.drarato.compass.network.response.patientdetail.CompBasicNotesResponse;
import com.drarato.compass.network.response.patientdetail.DiagnosisCategoriesResponse;
import com.drarato.compass.network.response.patientdetail.DiagnosisResponse;
import com.drarato.compass.network.response.patientdetail.DialysisRxDetailsResponse;
import com.drarato.compass.network.response.patientdetail.DialysisScheduleInfoResponse;
import com.drarato.compass.network.response.patientdetail.EditableOrderPropertiesResponse;
import com.drarato.compass.network.response.patientdetail.HdFluidDetailsResponse;
import com.drarato.compass.network.response.patientdetail.HhdTreatmentsDetailsResponse;
import com.drarato.compass.network.response.patientdetail.MedicationResponse;
import com.drarato.compass.network.response.patientdetail.NutritionDetailsResponse;
import com.drarato.compass.network.response.patientdetail.PatientHistoriesResponse;
import com.drarato.compass.network.response.patientdetail.PdAccessDetailsResponse;
import com.drarato.compass.network.response.patientdetail.PdFluidDetailsResponse;
import com.drarato.compass.network.response.patientdetail.PdTreatmentsDetailsResponse;
import com.drarato.compass.network.response.patientdetail.PendOrderResponse;
import com.drarato.compass.network.response.patientdetail.PendedOrdersResponse;
import com.drarato.compass.network.response.patientdetail.RemovePendOrderResponse;
import com.drarato.compass.network.response.patientdetail.ResolveProblemListResponse;
import com.drarato.compass.network.response.patientdetail.SignPendedOrdersResponse;
import com.drarato.compass.network.response.patientdetail.SuggestDiagnosesResponse;
import com.drarato.compass.network.response.patientdetail.TreatmentsDetailsResponse;
import com.drarato.compass.network.response.patientdetail.ValidateOrdersResponse;
import com.drarato.compass.network.response.patientlist.PatientsListResponse;
import com.drarato.compass.network.response.prescription.PrescriptionResponse;
import com.drarato.compass.network.response.provider.ProvidersResponse;
import com.drarato.compass.network.response.revisions.RevisionsHistoryOutputResponse;
import com.drarato.compass.network.response.sectiongroup.SectionGroupResponse;
import com.drarato.compass.network.response.shifts.DialysisShiftsResponse;
import com.drarato.compass.network.response.treatmenthistory.TreatmentHistoryResponse;
import com.drarato.compass.network.response.usersetting.SaveUserSettingResponse;
import com.drarato.compass.notes.cards.hpnote.HpNoteApi;
import com.drarato.compass.notes.cards.hpnote.HpNoteSaveApi;
import com.drarato.compass.notes.cards.impressionplan.ImpressionPlanApi;
import com.drarato.compass.notes.cards.impressionplan.ImpressionPlanSaveApi;
import com.drarato.compass.notes.cards.medsallergies.MedsAllergiesApi;
import com.drarato.compass.notes.cards.medsallergies.MedsAllergiesSaveApi;
import com.drarato.compass.notes.cards.patienthistories.PatientHistoriesApi;
import com.drarato.compass.notes.cards.patienthistories.PatientHistoriesSaveApi;
import com.drarato.compass.notes.cards.physicalexam.PhysicalExamApi;
import com.drarato.compass.notes.cards.physicalexam.PhysicalExamSaveApi;
import com.drarato.compass.notes.cards.reviewofsystems.ReviewOfSystemsApi;
import com.drarato.compass.notes.cards.reviewofsystems.ReviewOfSystemsSaveApi;
import com.drarato.compass.notes.notes.CreateNoteApi;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

@SuppressWarnings("JavadocReference")
public interface ProviderHubAPI {

    // region Logs
    /**
     * This call logs events/URL errors/API errors events to the server.
     *
     * @param request the request containing logs
     */
    @POST("logs/events")
    @NonNull
    Completable logAnalytics(@Body LogAnalyticsRequest request);
    // endregion

    // region heartbeat
    /**
     * Service checking whether service is alive.
     */
    @GET("heartbeat/isalive")
    @NonNull
    Completable isAlive();
    // endregion

    // region Provider
    /**
     * This service gets the list of providers.
     *
     * @return A {@link Single<Response<ProvidersResponse>>} of the specified parameterized type
     */
    @GET("provider/getall")
    @NonNull
    Single<Response<ProvidersResponse>> getProviders();
    // endregion

    // region Location
    /**
     * This service gets the location by specified modality type.
     *
     * @param posType The Point Of Service for a modality type ID
     * @return A {@link Observable<Response<LocationsResponse>>} of the specified parameterized type
     */
    @GET("location/getall/{posType}")
    @NonNull
    Observable<Response<LocationsResponse>> getAllLocations(@Path("posType") int posType);

    /**  This service get a preselected location for the logged in provider.
     *
     * @param providerMasterID the provider master id
     * @return A {@link Single<Response<LocationsResponse>>} of the specified parameterized type
     */
    @GET("usersetting/locations/{providerMasterID}")
    @NonNull
    Single<Response<LocationsResponse>> getPreselectedLocation(@Path("providerMasterID") long providerMasterID);

    /**
     * This service gets the closest locations to the given coordinates.
     *
     * @param latitude   latitude of current location
     * @param longitude  longitude of current location
     * @param posType    The type of modality for which the services are provided. HD | PD etc
     * @return A {@link Observable<Response<ClosestLocationResponse>>} of the specified parameterized type
     */
    @GET("location/closest/{latitude}/{longitude}/{posType}")
    @NonNull
    Observable<Response<ClosestLocationResponse>> getClosestLocation(@Path("latitude") String latitude, @Path("longitude") String longitude,
                                                                           @Path("posType") String posType);

    // endregion

    // region Signin
    /**
     * This service is used to sign in to the application.
     *
     * @param newTokenRequest the new token request
     * @return Signin response
     */
    @NonNull
    @POST("token")
    Single<Response<SignInResponse>> getNewToken(@Body NewTokenRequest newTokenRequest);

    /**
     * This service is used to refresh sign in tokens.
     *
     * @param renewTokenRequest the renew token request
     * @return Refresh token response
     */
    @NonNull
    @POST("token")
    Single<Response<SignInResponse>> renewToken(@Body RenewTokenRequest renewTokenRequest);
    // endregion

    // region PatientList
    /**
     * This service gets a page of the list of patients.
     *
     * @param pageIndex      Current Page number
     * @param pageSize       Total Page size
     * @param patientsListRequest request for patient list
     * @return A {@link Single<Response<PatientsListResponse>>} of the specified parameterized type
     */
    @POST("roundingpatients/patientlist/{currentPage}/{pageSize}")
    @NonNull
    Single<Response<PatientsListResponse>> getPatientsList(@Path("currentPage") int pageIndex, @Path("pageSize") int pageSize,
                                    @Body PatientsListRequest patientsListRequest);
    // endregion

    // region Dashboard
    @GET("dashboard/physicianinfo")
    @NonNull
    Single<Response<PhysicianInfoResponse>> getDashboardPhysicianInfo();

    /**
     * Dashboard shifts for one location. The order and favorite-location routes take
     * locationMasterID as an int, but this location ID is a String and is sent as given after URL
     * encoding. A value containing a slash therefore stays one segment, and null throws
     * IllegalArgumentException before the request is made. There is no body. The Response wrapper
     * delivers non-2xx statuses as a value, so callers must check isSuccessful() before reading
     * the body.
     */
    @GET("dashboard/shifts/{locationID}")
    @NonNull
    Single<Response<DashboardShiftsResponse>> getDashboardShifts(@Path("locationID") String locationID);

    // endregion

    // region Dialysis Shifts
    @POST("dialysis/shifts")
    @NonNull
    Single<Response<DialysisShiftsResponse>> getDialysisShifts(@Body PatientsListRequest patientsListRequest);
    // endregion

    // region Dialysis schedule
    /**
     * This service gets the current dialysis schedule info for a patient.
     *
     * @param patientID        The patient ID
     * @param episodeOfCareID The Episode of care ID
     * @return A {@link Observable<Response<DialysisScheduleInfoResponse>>} of the specified parameterized type
     */
    @GET("dialysis/current/{patientID}/{episodeOfCareID}")
    @NonNull
    Observable<Response<DialysisScheduleInfoResponse>> getScheduleInfo(@Path("patientID") String patientID, @Path("episodeOfCareID") String episodeOfCareID);
    // endregion

    // region Set diagnosis
    /**
     * This service gets additional diagnosis for a given visit date and search term.
     *
     * @param visitDate the visit date
     * @param searchTerm       search term
     * @return A {@link Single<Response<AdditionalDiagnosesResponse>>} of the specified parameterized type
     */
    @GET("diagnosis/HLI/search/visitdate/{visitDate}/{term}")
    @NonNull
    Single<Response<AdditionalDiagnosesResponse>> searchAdditionalDiagnoses(@Path("visitDate") String visitDate, @Path("term") String searchTerm);
    // endregion

    // region Favorite diagnosis
    /** This service add or remove favorite diagnosis for a provider.
     *
     * @param providerMasterID         the provider master ID
     * @param favoriteDiagnosisRequest the favorite diagnoses request body
     * @return A {@link Single<Response<AddOrRemoveFavoriteDiagnosisResponse>>} of the specified parameterized type
     */
    @POST("diagnosis/provider/{providerMasterID}/favorites")
    @NonNull
    Single<Response<AddOrRemoveFavoriteDiagnosisResponse>> addOrRemoveFavoriteDiagnosis(@Path("providerMasterID") long providerMasterID, @Body List<AddOrRemoveFavoriteDiagnosisRequest> favoriteDiagnosisRequest);

    /** This service fetches favorite diagnosis for a provider.
     *
     * @param providerMasterID         the provider master ID
     * @return A {@link Single<Response<AdditionalDiagnosesResponse>>} of the specified parameterized type
     */
    @GET("diagnosis/provider/{providerMasterID}/favorites")
    @NonNull
    Single<Response<AdditionalDiagnosesResponse>> getFavoriteDiagnoses(@Path("providerMasterID") long providerMasterID);
    // endregion

    // region Resolve problem list

    /**
     * This service fetches patient diagnosis categories.
     *
     * @param episodeOfCareID         the episode of care ID
     * @return A {@link Single<Response<DiagnosisCategoriesResponse>>} of the specified parameterized type
     */
    @GET("diagnosis/categories/episodeofcare/{episodeOfCareID}")
    @NonNull
    Single<Response<DiagnosisCategoriesResponse>> getDiagnosisCategoriesInfo(@Path("episodeOfCareID") String episodeOfCareID);

    /** This service fetches problems for a patient.
     *
     * @param patientMasterID         the patient master ID
     * @param episodeOfCareID         the episodeOfCareId ID
     * @return A {@link Single<Response<DiagnosisResponse>>} of the specified parameterized type
     */
    @GET("diagnosis/{patientMasterID}/{episodeOfCareID}")
    @NonNull
    Single<Response<DiagnosisResponse>> getDiagnosisInfo(@Path("patientMasterID") String patientMasterID,
                                                         @Path("episodeOfCareID") String episodeOfCareID);

    /**
     * This service submits the problems to resolve in the patient's problem list.
     *
     * @param episodeOfCareID           episode of care ID of the patient's episode of care
     * @param patientMasterID           patient's ID
     * @param resolveProblemListRequest request for resolve problem list
     */
    @POST("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/resolve")
    @NonNull
    Single<Response<ResolveProblemListResponse>> submitResolveProblemList(@Path("episodeOfCareID") String episodeOfCareID,
                                                                                       @Path("patientMasterID") String patientMasterID,
                                                                                       @Body ResolveProblemListRequest resolveProblemListRequest);

    /**
     * This service submits the problems to void in the patient's problem list.
     *
     * @param episodeOfCareID          episode of care ID of the patient's episode of care
     * @param patientMasterID          patient's ID
     * @param voidProblemListRequest   request for void problem list
     */
    @POST("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/void")
    @NonNull
    Completable submitVoidProblemList(@Path("episodeOfCareID") String episodeOfCareID,
                                           @Path("patientMasterID") String patientMasterID,
                                           @Body VoidProblemListRequest voidProblemListRequest);

    /**
     * This service suggests diagnoses list with respect to typed term.
     *
     * @param term input term
     * @return Single list of suggested diagnosis
     */
    @GET("diagnosis/HLI/suggest/{term}")
    @NonNull
    Single<Response<SuggestDiagnosesResponse>> suggestAdditionalDiagnoses(@Path("term") String term);

    /**
     * This service submits the user's edited onset date in the user's problem list.
     *
     * @param episodeOfCareID          episode of care ID of the patient's episode of care
     * @param patientMasterID          patient's ID
     * @param editOnsetDateRequest   request for edit onset date problem list
     */
    @POST("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/editonset")
    @NonNull
    Completable submitEditOnsetDate(@Path("episodeOfCareID") String episodeOfCareID,
               @Path("patientMasterID") String patientMasterID,
               @Body EditOnsetDateRequest editOnsetDateRequest);

    // endregion

    // region pend order
    /**
     * This service pends an order.
     *
     * @param patientMasterID  patient master ID
     * @param episodeOfCareID  the episode of care ID
     * @param pendOrdersRequest    the pend order request
     * @return A {@link Single<Response<PendOrderResponse>>} of the specified parameterized type
     */
    @POST("dialysisorder/pendorder/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}")
    @NonNull
    Single<Response<PendOrderResponse>> pendOrder(@Path("patientMasterID") String patientMasterID,
                           @Path("episodeOfCareID") String episodeOfCareID,
                           @Body PendOrderRequest pendOrdersRequest);

    /**
     * This service removes all the pended orders.
     *
     * @param patientMasterID patient master ID
     * @param locationMasterID the location master ID
     * @return A {@link RemovePendOrderResponse} of the specified parameterized type
     */
    @POST("order/remove/patient/{patientMasterID}/location/{locationMasterID}")
    @NonNull
    Single<Response<RemovePendOrderResponse>> clearPendedOrders(@Path("patientMasterID") String patientMasterID,
                         @Path("locationMasterID") int locationMasterID);

    /**
     * This service removes an order.
     *
     * @param patientMasterID patient master ID
     * @param locationMasterID the location master ID
     * @param orderID     The order id
     * @return A {@link Single<RemovePendOrderResponse>} of the specified parameterized type
     */
    @POST("order/remove/patient/{patientMasterID}/location/{locationMasterID}/order/{orderID}")
    @NonNull
    Single<Response<RemovePendOrderResponse>> removePendedOrder(@Path("patientMasterID") String patientMasterID,
                                @Path("locationMasterID") int locationMasterID,
                                @Path("orderID") int orderID);

    /**
     * This service sign the pended order.
     *
     * @param patientMasterID patient master ID
     * @param signPendedOrdersRequest signPendedOrdersRequest
     * @return A {@link SignPendedOrdersResponse} of the specified parameterized type
     */
    @POST("order/pending/{patientMasterID}/sign")
    @NonNull
    Single<Response<SignPendedOrdersResponse>> signPendedOrders(@Path("patientMasterID") String patientMasterID,
                                            @Body SignPendedOrdersRequest signPendedOrdersRequest);
    // endregion

    // region Pended Orders
    /**
     * This service get the pended orders
     *
     * @param patientMasterID  patient master ID
     * @param locationMasterID the location master ID
     * @return A {@link PendedOrdersResponse} of the specified parameterized type
     */
    @GET("order/pending/patient/{patientMasterID}/location/{locationMasterID}")
    @NonNull
    Single<Response<PendedOrdersResponse>> getPendedOrders(@Path("patientMasterID") String patientMasterID,
                                                           @Path("locationMasterID") int locationMasterID);

    // endregion

    // region Settings
    /**
     * This service gets the setting details
     *
     * @return A {@link Observable<Response<PrescriptionResponse>>} of the specified parameterized type
     */
    @GET("usersetting/usersettings")
    @NonNull
    Observable<Response<PrescriptionResponse>> getSettings();

    /**
     * Sends the alert setting as the whole request body with no wrapping object, so the server
     * receives only the Boolean value as encoded by the Retrofit converter. The parameter is a
     * boxed Boolean, and a null argument makes Retrofit throw IllegalArgumentException when the
     * call is built rather than sending an empty body. As a Completable, it completes only on a
     * 2xx status and reports any other status as an HttpException. No response body is read back,
     * so the stored value is not confirmed by this call. Subscribing twice posts the setting
     * twice.
     */
    @POST("usersetting/savedelayorderalertsetting")
    Completable saveDelayOrderAlertSetting(@Body Boolean isSuccess);

    // endregion

    // region Patient Details
    /**
     * This service gets acccess details
     *
     * @param patientMasterID to identify the patient
     * @param episodeOfCareID to identify the episode of care
     * @param modalityTypeID to identify modality type
     *
     * @return A {@link Observable<Response<AccessDetailsSitesResponse>>} of the specified parameterized type
     */
    @GET("patientdetails/access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}")
    @NonNull
    Observable<Response<AccessDetailsSitesResponse>> getPatientDetailsAccess(@Path("patientMasterID") String patientMasterID,
                                                              @Path("episodeOfCareID") String episodeOfCareID,
                                                              @Path("modalityTypeID") int modalityTypeID);

    /** This service returns overall details of all adequacy details
     *
     * @param patientMasterID patient master Id
     * @param episodeOfCareID episode of care id
     * @param modalityTypeID to identify modality type
     * @return A {@link AdequacyDetailResponse} of the specified parameterized type
     */
    @GET("patientdetails/adequacy/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}")
    @NonNull
    Single<Response<AdequacyDetailResponse>> getAdequacyDetails(@Path("patientMasterID") String patientMasterID,
                                                                @Path("episodeOfCareID") String episodeOfCareID,
                                                          @Path("modalityTypeID") int modalityTypeID);

    /** This service returns overall details of all anemia
     *
     * @param patientMasterID patient master Id
     * @param episodeOfCareID episode of care id
     * @return A {@link AnemiaDetailsResponse} of the specified parameterized type
     */
    @GET("patientdetails/anemia/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}")
    @NonNull
    Single<Response<AnemiaDetailsResponse>> getAnemiaDetails(@Path("patientMasterID") String patientMasterID ,
                                                             @Path("episodeOfCareID") String episodeOfCareID);

    /** This service returns overall details of all <CKD-MBD>
     *
     * @param patientMasterID patient master Id
     * @param episodeOfCareID episode of care id
     * @return A {@link BoneDetailsResponse} of the specified parameterized type
     */
    @GET("patientdetails/bone/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}")
    @NonNull
    Single<Response<BoneDetailsResponse>> getBoneDetails(@Path("patientMasterID") String patientMasterID ,
                                                         @Path("episodeOfCareID") String episodeOfCareID);

    /** This service returns overall details of all <Dialysis Treatments>
     *
     * @param patientMasterID patient master Id
     * @return A {@link TreatmentsDetailsResponse} of the specified parameterized type
     */
    @GET("patientdetails/treatment/patient/{patientMasterID}")
    @NonNull
    Single<Response<TreatmentsDetailsResponse>> getTreatmentsDetails(@Path("patientMasterID") String patientMasterID);

    /** This service returns overall details of all <Dialysis Prescription>
     *
     * @param patientMasterID patient master Id
     * @param episodeOfCareID episode of care id
     * @param modalityTypeID to identify modality type
     * @return A {@link DialysisRxDetailsResponse} of the specified parameterized type
     */
    @GET("patientdetails/dialysisrx/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}")
    @NonNull
    Single<Response<DialysisRxDetailsResponse>> getDialysisRxDetails(@Path("patientMasterID") String patientMasterID ,
                                                                     @Path("episodeOfCareID") String episodeOfCareID,
                                                                     @Path("modalityTypeID") int modalityTypeID);

    /** This service returns overall details of all <PD Access>
     *
     * @param patientMasterID patient master Id
     * @param episodeOfCareID episode of care id
     * @return A {@link PdAccessDetailsResponse} of the specified parameterized type
     */
    @GET("patientdetails/pd-access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}")
    @NonNull
    Single<Response<PdAccessDetailsResponse>> getPdPatientDetailsAccess(@Path("patientMasterID") String patientMasterID,
                                                              @Path("episodeOfCareID") String episodeOfCareID);

    /** This service returns overall details of all <PD Treatments>
     *
     * @param patientMasterID patient master Id
     * @return A {@link PdTreatmentsDetailsResponse} of the specified parameterized type
     */
    @GET("patientdetails/PD-Treatments/patient/{patientMasterID}")
    @NonNull
    Single<Response<PdTreatmentsDetailsResponse>> getPdTreatmentsDetails(@Path("patientMasterID") String patientMasterID);

    /** This service returns overall details of all <PD Fluid>
     *
     * @param patientMasterID patient master Id
     * @param episodeOfCareID episode of care id
     * @return A {@link PdFluidDetailsResponse} of the specified parameterized type
     */
    @GET("patientdetails/pd-fluid/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}")
    @NonNull
    Single<Response<PdFluidDetailsResponse>> getPdFluidDetails(@Path("patientMasterID") String patientMasterID ,
                                                               @Path("episodeOfCareID") String episodeOfCareID);

    /** This service returns overall details of all <HD Fluid>
     *
     * @param patientMasterID patient master Id
     * @return A {@link HdFluidDetailsResponse} of the specified parameterized type
     */
    @GET("patientdetails/hdfluid/patient/{patientMasterID}")
    @NonNull
    Single<Response<HdFluidDetailsResponse>> getHdFluidDetails(@Path("patientMasterID") String patientMasterID);

    /** This service returns overall details of all <Nutrition View ALL>
     *
     * @param patientMasterID patient master Id
     * @param episodeOfCareID episode of care id
     * @return A {@link NutritionDetailsResponse} of the specified parameterized type
     */
    @GET("patientdetails/nutrition/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}")
    @NonNull
    Single<Response<NutritionDetailsResponse>> getNutritionDetails(@Path("patientMasterID") String patientMasterID,
                                                                   @Path("episodeOfCareID") String episodeOfCareID);

    /** This service returns overall details of all <HHD Treatments View ALL>
     *
     * @param patientMasterID to identify the patient
     * @return A {@link HhdTreatmentsDetailsResponse} of the specified parameterized type
     */
    @GET("patientdetails/hhd-treatments/patient/{patientMasterID}")
    @NonNull
    Single<Response<HhdTreatmentsDetailsResponse>> getHhdTreatmentsDetails(@Path("patientMasterID") String patientMasterID);

    /** This service returns overall details of all <Monthly Labs View ALL>
     *
     * @param patientMasterID to identify the patient
     * @return A {@link MonthlyLabsDetailResponse} of the specified parameterized type
     */
    @GET("labresult/monthly/patient/{patientMasterID}")
    @NonNull
    Single<Response<MonthlyLabsDetailResponse>> getMonthlyLabsDetails(@Path("patientMasterID") String patientMasterID);

    // endregion

    // region Patient Details - Lab Results
    /** This service returns overall details of lab history <Lab Results View ALL>
     *
     * @param patientMasterID to identify the patient
     * @param labCategoryType to identify labCategoryType
     * @param modalityTypeID to identify modality type
     *
     * @return A {@link LabHistoryResponse} of the specified parameterized type
     */
    @GET("labresult/category/{patientMasterID}/{labCategoryType}/{modalityTypeID}")
    @NonNull
    Single<Response<LabHistoryResponse>> getLabHistory(@Path("patientMasterID") String patientMasterID,
                                                       @Path("labCategoryType") String labCategoryType,
                                                       @Path("modalityTypeID") int modalityTypeID);
    // endregion

    // region Patient Details - Line Graph
    /**
     * This service gets line chart data
     *
     * @param patientMasterID to identify the patient
     * @param typeID the chart type ID
     * @param episodeOfCareID the episode of care id
     * @return A {@link Observable<Response<LineGraphResponse>>} of the specified parameterized type
     */
    @GET("chart/linechart/{patientMasterID}/{TypeID}/{episodeOfCareID}")
    @NonNull
    Observable<Response<LineGraphResponse>> getLineChart(@Path("patientMasterID") String patientMasterID,
                                         @Path("TypeID") int typeID,
                                         @Path("episodeOfCareID") String episodeOfCareID);
    // endregion

    // region Patient Details - EDW chart
    /**
     * This service gets EDW chart data.
     *
     * @param patientMasterID to identify patient
     * @return A {@link Single<Response<EDWChartResponse>>} of the specified parameterized type
     */
    @GET("chart/hdfluidchart/patient/{patientMasterID}")
    @NonNull
    Single<Response<EDWChartResponse>> getHdEdwChatData(@Path("patientMasterID") String patientMasterID);
    // endregion

    // region Patient Details - Treatment history
    /** This service returns overall details of Treatment History
     *
     * @param patientMasterId the patient master id
     * @param numberOfMonths the number of months
     *
     * @return A {@link Observable<TreatmentHistoryResponse>} of the specified parameterized type
     */
    @GET("treatmentresult/{patientMasterID}/{numberOfMonths}")
    @NonNull
    Observable<Response<TreatmentHistoryResponse>> getTreatmentHistory(@Path("patientMasterID") String patientMasterId,
                                                    @Path("numberOfMonths") int numberOfMonths);
    // endregion

    // region Patient Details - Medications
    /**
     * This service gets medication details
     *
     * @param patientMasterID to identify the patient
     * @param medicationType to identify th medication type
     * @param episodeOfCareID the episode of care id
     *
     * @return A {@link Single<Response<MedicationResponse>>} of the specified parameterized type
     */
    @GET("medication/categories/patient/{patientMasterID}/type/{medicationType}/episodeofcare/{episodeOfCareID}")
    @NonNull
    Single<Response<MedicationResponse>> getMedicationInfo(@Path("patientMasterID") String patientMasterID,
                                           @Path("medicationType") String medicationType,
                                           @Path("episodeOfCareID") String episodeOfCareID);

    /**
     * This service gets the realtime home medications status
     *
     * @param patientMasterID to identify the patient
     * @return A {@link Single<Response<MedicationResponse>>} of the specified parameterized type
     */
    @GET("medication/realtime/home-medication/patient/{patientMasterID}")
    @NonNull
    Single<Response<MedicationResponse>> getRealtimeMedicationsStatus(@Path("patientMasterID") String patientMasterID);
    // endregion

    // region Patient Details - Allergies
    /**
     * This service gets allergies details
     *
     * @param patientMasterID to identify the patient
     * @return A {@link Observable<Response<AllergiesResponse>>} of the specified parameterized type
     */
    @GET("allergy/{patientMasterID}")
    @NonNull
    Observable<Response<AllergiesResponse>> getAllergiesInfo(@Path("patientMasterID") String patientMasterID);
    // endregion

    // region Patient Details - Clinical Notes
    /**
     * This service gets Clinical Notes
     *
     * @param patientMasterID to identify the patient
     * @return A {@link Observable<Response<ClinicalNotesResponse>>} of the specified parameterized type
     */
    @GET("clinicalnote/{patientMasterID}")
    @NonNull
    Observable<Response<ClinicalNotesResponse>> getClinicalNotes(@Path("patientMasterID") String patientMasterID);
    // endregion

    // region Patient Details - All Comprehensive Basic Notes
    /**
     * Gets all comprehensive basic notes
     *
     * @param patientMasterID to identify patient
     */
    @GET("document/signednotesummary/{patientMasterID}")
    @NonNull
    Observable<Response<CompBasicNotesResponse>> getCompBasicNotes(@Path("patientMasterID") String patientMasterID);
    // endregion

    // region Patient Details - Hospitalization
    /**
     * This service gets Hospitalization Details
     *
     * @param patientMasterID to identify the patient
     * @return A {@link Observable<Response<HospitalizationResponse>>} of the specified parameterized type
     */
    @GET("hospitalization/{patientMasterID}")
    @NonNull
    Observable<Response<HospitalizationResponse>> getHospitalizationInfo(@Path("patientMasterID") String patientMasterID);

    /**
     * Gets hospitalization section
     *
     * @param documentViewTypeID document view type
     * @param sectionGroupID section group id
     * @param patientMasterID patient id
     * @param episodeOfCareID episode id
     * @param documentID document id
     * @param modalityTypeID modality type
     * @param hospitalizationID hospitalization id
     * @return Hospitalization section
     */
    @GET("document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}/{hospitalizationID}")
    @NonNull
    Single<Response<CompNotesSectionGroupResponse>> getHospitalizationSection(@Path("documentViewTypeID") String documentViewTypeID,
                                                              @Path("sectionGroupID") String sectionGroupID,
                                                              @Path("patientMasterID") String patientMasterID,
                                                              @Path("episodeOfCareID") String episodeOfCareID,
                                                              @Path("documentID") String documentID,
                                                              @Path("modalityTypeID") String modalityTypeID,
                                                              @Path("hospitalizationID") String hospitalizationID);
    // endregion

    // region Adhoc orders
    /**
     * This service validate a list of orders.
     *
     * @param patientMasterID    patient master ID
     * @param locationMasterId      location master ID
     * @param episodeOfCareID episode of care of patient
     * @param editablePropertyID  editable property ID
     *
     * @return A {@link ValidateOrdersResponse} of the specified parameterized type
     */
    @GET("order/validate/patient/{patientMasterID}/location/{locationMasterID}/episodeofcare/{episodeOfCareID}/editableproperty/{editablePropertyID}")
    @NonNull
    Single<Response<ValidateOrdersResponse>> getOrdersStatus(@Path("patientMasterID") String patientMasterID,
                                  @Path("locationMasterID") int locationMasterId,
                                  @Path("episodeOfCareID") String episodeOfCareID,
                                  @Path("editablePropertyID") int editablePropertyID);

    /**
     * This service gets the editable order properties for viewing and editing prescription details of a patient.
     *
     * @param patientId       patient's ID
     * @param episodeOfCareID  the episode of care ID
     *
     * @return A {@link EditableOrderPropertiesResponse} of the specified parameterized type
     */
    @GET("patientdetails/editableproperties/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}")
    @NonNull
    Single<Response<EditableOrderPropertiesResponse>> getEditableOrderProperties(@Path("patientMasterID") String patientId,
                                                                                 @Path("episodeOfCareID") String episodeOfCareID);

    /**
     * This sends a list of orders for signing
     *
     * @param orderIds       the order IDs
     *
     * @return A {@link Observable<Response<SignOrderResponse>>} of the specified parameterized type
     */
    @POST("order/sign")
    @NonNull
    Observable<Response<SignOrderResponse>> signOrder(@Body List<String> orderIds);

    /**
     * Refuse orders
     *
     * @param refuseOrdersRequest parameters needed to pass to this API call in {@link RefuseOrdersRequest} object
     * @return {@link RefuseOrdersResponse} Single
     */
    @POST("order/refuse")
    @NonNull
    Single<Response<RefuseOrdersResponse>> refuseOrders(@Body RefuseOrdersRequest refuseOrdersRequest);


    /** This get request returns the unsigned orders and medications.
     *
     * @return unsigned order response
     */
    @GET("order")
    @NonNull
    Observable<Response<UnsignedOrderResponse>> getUnsignedOrder();

    /**
     * This request searches the unsigned orders.
     *
     * @param searchUnsignedOrdersRequest The search request
     * @return unsigned order response
     */
    @POST("order/searchunsigned")
    @NonNull
    Single<Response<UnsignedOrderResponse>> searchUnsignedOrders(@Body SearchUnsignedOrdersRequest searchUnsignedOrdersRequest);
    // endregion

    // region Notifications
    /**
     * This service gets the notification banners
     * @param platform the platform
     * @param version the version number
     * @param isBeta is it a beta version
     * @return A {@link Observable<Response<NotificationBannerResponse>>} of the specified parameterized type
     */
    @GET("application/notificationbanners")
    @NonNull
    Observable<Response<NotificationBannerResponse>> getNotificationBanners(@Query("platform") String platform,
                                                                            @Query("version") String version,
                                                                            @Query("isBeta") String isBeta);

    /**
     * Dismiss banner notification
     * @param dismissBannerRequest dismiss banner object
     */
    @POST("application/notificationbanners/acknowledge")
    Completable dismissBanner(@Body DismissBannerRequest dismissBannerRequest);
    // endregion

    // region Version
    /**
     * This service gets platform version
     * @param platform the platform
     * @param isBeta is it a beta version
     * @return A {@link PlatformVersionResponse} of the specified parameterized type
     */
    @GET("application/platformversions")
    @NonNull
    Single<Response<PlatformVersionResponse>> getMinimumPlatformVersion(@Query("platform") String platform,
                                                                  @Query("isBeta") String isBeta);
    // endregion

    // region Forgot
    /**
     * This service gets forgot url
     * @param urlType the url type
     * @return A {@link Observable<Response<ForgotResponse>>} of the specified parameterized type
     */
    @GET("url/{urlType}")
    @NonNull
    Observable<Response<ForgotResponse>> getForgotUrl(@Path("urlType") int urlType);
    // endregion

    // region EULA
    /**
     * This service accepts the eula
     * @return A {@link Single<Response<EulaAcceptResponse>>} of the specified parameterized type
     */
    @POST("application/eula/accept")
    @NonNull
    Single<Response<EulaAcceptResponse>> acceptEula();

    /**
     * This service gets the eula content
     * @return A {@link Single<Response<EulaContentResponse>>} of the specified parameterized type
     */
    @GET("application/eula")
    @NonNull
    Single<Response<EulaContentResponse>> getEulaContent();
    // endregion

    // region WHATS NEW FUNCTIONALITY

    /**
     * This service gets the whats new
     * @param platform platform
     * @param versionCode Version code
     * @return A {@link Single<Response<WhatsNewResponse>>} of the specified parameterized type
     */
    @GET("application/whatsnew")
    @NonNull
    Single<Response<WhatsNewResponse>> getWhatsNewContent(@Query("platform") String platform, @Query("version") String versionCode);
    /**
     * This service gets if the Whats New already seen or not by the user
     * @param versionCode Version code
     * @return A {@link Observable<Response<WhatsNewAcknowledgedResponse>>} of the specified parameterized type
     */
    @GET("application/whatsnew/acknowledged")
    @NonNull
    Observable<Response<WhatsNewAcknowledgedResponse>> getWhatsNewAcknowledged(@Query("version") String versionCode);

    /**
     * This service add whats new acknowledged
     * @param whatsNewAcknowledgedRequest request for acknowledging
     * @return A {@link Completable} of the specified parameterized type
     */
    @POST("application/whatsnew/acknowledged")
    @NonNull
    Completable acknowledgeUserSeenWhatsNew(@Body WhatsNewAcknowledgedRequest whatsNewAcknowledgedRequest);
    // endregion

    // region ERX
    /**
     * This service gets the meds content
     * @return A {@link Single<Response<ManageMedsErxResponse>>} of the specified parameterized type
     */
    @GET("dr-first/iframe-url/destination/medications")
    @NonNull
    Single<Response<ManageMedsErxResponse>> getMedsContent(@Query("patientMrn") String patientId, @Query("locationExternalId") String locationExternalId);

    /**
     * This service gets the pending erx content
     * @return A {@link Single<Response<PendingErxResponse>>} of the specified parameterized type
     */
    @GET("dr-first/iframe-url/destination/prescriptions")
    @NonNull
    Single<Response<PendingErxResponse>> getPendingErxContent(@Query("locationExternalId") String locationExternalId);

    /**
     * This service gets the pending erx count
     * @return A {@link Completable} of the specified parameterized type
     */
    @GET("dr-first/save")
    @NonNull
    Completable getPendingErxCount();
    //endregion

    // region notes
    /**
     * Creates note service
     * @param createNoteRequest containing all parameters to save the draft
     * @return {@link Single < CreateNoteApi >} of the specified parameterized type
     */
    @POST("notes")
    @NonNull
    Single<Response<CreateNoteApi>> createNote(@Body CreateNoteRequest createNoteRequest);

    /**
     * This service abandon the provided note
     *
     * @param documentId The id of the note
     */
    @POST("document/abandon/{documentID}")
    @NonNull
    Observable<Response<AbandonNoteResponse>> abandonNote(@Path("documentID") long documentId);


    /**
     * This service discard the provided note
     *
     * @param documentId The id of the note
     */
    @DELETE("notes/{noteID}")
    @NonNull
    Completable discardNote(@Path("noteID") long documentId);


    /**
     * This service cancels the note of the given document view type for the patient
     *
     * @param patientMasterID     the patient id
     * @param documentViewTypeID  the document view type id
     */
    @POST("document/cancel/patientMasterId/{patientMasterID}/documentViewTypeId/{documentViewTypeID}")
    @NonNull
    Single<Response<CancelNoteResponse>> cancelNote(@Path("patientMasterID") long patientMasterID,
                                                    @Path("documentViewTypeID") int documentViewTypeID);

    /**
     * This service get the list of unsigned notes for the user
     *
     * @param providerMasterId The id of the user
     */
    @GET("incompletenotes/getall/provider/{providerMasterID}")
    @NonNull
    Single<Response<UnsignedNotesResponse>> getUnsignedNotes(@Path("providerMasterID") int providerMasterId);

    /**
     * Gets the notes output detail
     * @param documentId the document id
     * @return {@link NotesOutputResponse}
     */
    @GET("document/output/{documentID}")
    @NonNull
    Single<Response<NotesOutputResponse>> getNotesOutputDetail(@Path("documentID") long documentId);

    /**
     * Gets the revisions history
     * @param internalDocumentId the internal document ID
     * @return {@link RevisionsHistoryOutputResponse}
     */
    @GET("document/revisions/{documentID}")
    @NonNull
    Single<Response<RevisionsHistoryOutputResponse>> getRevisionsHistory(@Path("documentID") long internalDocumentId);

    /**
     * This service gets the note/s pend status for the patient
     *
     * @param patientMasterID the patient master id
     * @param modalityTypeID the modality type id
     * @param episodeOfCareID the episode of care id
     * @return Single<Response<PatientNotesStatusResponse>> of the specified parameterized type
     */
    @GET("notes/patient/{patientMasterID}/available-notes/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}")
    @NonNull
    Single<Response<PatientNotesStatusResponse>> getPatientAvailableNotesStatus(@Path("patientMasterID") String patientMasterID,
                                                            @Path("modalityTypeID") String modalityTypeID,
                                                            @Path("episodeOfCareID") String episodeOfCareID);


    /**
     * This service sign the selected notes
     *
     * @param noteID The id of the note
     * @param signNoteRequest Request for signing the note
     */
    @POST("notes/{noteID}/sign")
    @NonNull
    Completable signNote(@Path("noteID") long noteID, @Body SignNoteRequest signNoteRequest);

    /**
     * This service get the particular note for provided attributes
     *
     * @param internalDocumentID The id of the note
     */
    @GET("notes/{noteID}")
    @NonNull
    Single<Response<CreateNoteApi>> getNote(@Path("noteID") long internalDocumentID);

    /**
     * This service get the particular note for revise
     *
     * @param internalDocumentID The id of the note
     * @param reviseNoteRequest reviseNoteRequest data
     */
    @POST("notes/{noteID}/revise")
    @NonNull
    Single<Response<CreateNoteApi>> reviseNote(@Path("noteID") long internalDocumentID,
                                              @Body ReviseVoidNoteRequest reviseNoteRequest);


    /**
     * This service gets the particular note for void
     *
     * @param internalDocumentID The id of the note
     * @param voidNoteRequest voidNoteRequest data
     */
    @POST("notes/{noteID}/void")
    @NonNull
    Single<Response<VoidNoteResponse>> voidNote(@Path("noteID") long internalDocumentID,
                                               @Body ReviseVoidNoteRequest voidNoteRequest);
    //endregion

    // region Notes legacy APIs
    /**
     * This service gets create prescription document on note.
     * @param documentViewTypeID  the document view type id
     * @param modalityTypeId the modality id
     * @return PrescriptionResponse
     */
    @GET("document/documentstructure/{documentViewTypeID}/{modalityTypeID}")
    @NonNull
    Observable<Response<PrescriptionResponse>> getPrescriptionDocumentStructure(@Path("documentViewTypeID") String documentViewTypeID,
                                                                                @Path("modalityTypeID") int modalityTypeId);

    /**
     * This service gets the sections group data
     * @param documentViewTypeID the document view type id
     * @param patientMasterID the patient id
     * @param episodeOfCareID  the episode of care id
     * @param sectionGroupID the section group id
     * @param modalityTypeID the modality id
     * @return SectionGroupResponse
     */
    @GET("document/section/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{sectionGroupID}/{modalityTypeID}")
    @NonNull
    Observable<Response<SectionGroupResponse>> getSectionGroup(@Path("documentViewTypeID") String documentViewTypeID,
                                                               @Path("patientMasterID") String patientMasterID,
                                                               @Path("episodeOfCareID") String episodeOfCareID,
                                                               @Path("sectionGroupID") String sectionGroupID,
                                                               @Path("modalityTypeID") int modalityTypeID);


    /**
     * This service creates a saved draft of the note
     * @param documentId  the document id
     * @param submitNote the submit note request
     * @return SubmitNoteResponse
     */
    @POST("document/savenote/{documentID}")
    @NonNull
    Observable<Response<SubmitNoteResponse>> saveNote(@Path("documentID") long documentId, @Body List<SubmitNoteRequest> submitNote);

    /**
     * to validate more freq dialysis
     * @param documentID documentID
     */
    @GET("document/validatemorefrequentdialysis/{documentID}")
    @NonNull
    Single<Response<ValidateMoreFrequentDialysisResponse>> validateMoreFrequentDialysis(@Path("documentID") long documentID);

    /** Validate Tcm Note
     * @param documentID documentID
     */
    @GET("document/validatetcmnote/{documentID}")
    @NonNull
    Single<Response<ValidateTcmNoteResponse>> validateTcmNote(@Path("documentID") long documentID);

    /**
     * This service voids a legacy note
     * @param voidNoteRequest the void note request
     * @return VoidNoteResponse
     */
    @POST("document/void")
    @NonNull
    Observable<Response<VoidNoteResponse>> voidNoteLegacy(@Body VoidNoteRequest voidNoteRequest);


    /**
     * This service signs the note
     * @param documentId  the document id
     * @param episodeOfCareId the episode of care id
     * @param submitNote the note sections
     * @return SignNoteResponse
     */
    @POST("document/signnote/{documentID}/{episodeOfCareID}")
    @NonNull
    Observable<Response<SignNoteResponse>> submitNote(@Path("documentID") long documentId,
                                                      @Path("episodeOfCareID") String  episodeOfCareId,
                                                      @Body List<SubmitNoteRequest> submitNote);

    /**
     * This service gets the chief complaints
     * @param documentViewTypeID  the document view type id
     * @return RefreshChiefComplaintResponse
     */
    @GET("document/refreshednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}/{visitDate}")
    @NonNull
    Observable<Response<RefreshChiefComplaintResponse>> refreshChiefComplaint(@Path("documentViewTypeID") String documentViewTypeID,
                                                                              @Path("sectionGroupID") String sectionGroupId,
                                                                              @Path("patientMasterID") String patientMasterID,
                                                                              @Path("episodeOfCareID") String episodeOfCareId,
                                                                              @Path("documentID") String documentId,
                                                                              @Path("modalityTypeID") String modalityTypeID,
                                                                              @Path("visitDate") String visitDate);

    /**
     * This service gets the refreshed notes section group
     * @param documentViewTypeID  the document view type id
     * @return CompNotesSectionGroupResponse
     */
    @GET("document/refreshednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}")
    @NonNull
    Observable<Response<CompNotesSectionGroupResponse>> refreshNoteSection(@Path("documentViewTypeID") String documentViewTypeID,
                                                                           @Path("sectionGroupID") String sectionGroupId,
                                                                           @Path("patientMasterID") String patientMasterID,
                                                                           @Path("episodeOfCareID") String episodeOfCareId,
                                                                           @Path("documentID") String documentId,
                                                                           @Path("modalityTypeID") String modalityTypeID);

    /**
     * This service gets the notes section group response for prescription and cki
     * @param documentViewTypeID  the document view type id
     * @return CompNotesSectionGroupResponse
     */
    @GET("document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}")
    @NonNull
    Single<Response<CompNotesSectionGroupResponse>> getCompNotesSectionGroup(@Path("documentViewTypeID") String documentViewTypeID,
                                                                             @Path("sectionGroupID") String sectionGroupId,
                                                                             @Path("patientMasterID") String patientMasterID,
                                                                             @Path("episodeOfCareID") String episodeOfCareId,
                                                                             @Path("documentID") String documentId,
                                                                             @Path("modalityTypeID") String modalityTypeID);

    /**
     * This service gets create prescription document on note.
     * @param documentViewTypeID  the document view type id
     * @param patientMasterID the patient id
     * @param episodeOfCareId the episode of care id
     * @param modalityTypeId the modality id
     * @return PrescriptionResponse
     */
    @GET("document/notestructure/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{modalityTypeID}")
    @NonNull
    Observable<Response<PrescriptionResponse>> getCompNotesDocumentStructure(@Path("documentViewTypeID") String documentViewTypeID,
                                                                             @Path("patientMasterID") String patientMasterID,
                                                                             @Path("episodeOfCareID") String episodeOfCareId,
                                                                             @Path("modalityTypeID") int modalityTypeId);


    /**
     * This service gets resume prescription document.
     * @param documentViewTypeID  the document view type id
     * @param documentId the document id
     * @param modalityTypeId the modality id
     * @return PrescriptionResponse
     */
    @GET("document/resumenotestructure/{documentViewTypeID}/{documentID}/{modalityTypeID}")
    @NonNull
    Observable<Response<PrescriptionResponse>> getResumeNoteDocumentStructure(@Path("documentViewTypeID") String documentViewTypeID,
                                                                             @Path("documentID") String documentId,
                                                                             @Path("modalityTypeID") String modalityTypeId);


    /**
     * This service gets the saved draft for current patient
     * @param documentViewTypeID  the document view type id
     * @param sectionGroupId the section group id
     * @param patientMasterID the patient id
     * @param documentId  the document id
     * @param modalityTypeId the modality id
     * @return CompNotesSectionGroupResponse
     */
    @GET("document/savednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{documentID}/{modalityTypeID}")
    @NonNull
    Single<Response<CompNotesSectionGroupResponse>> getSavedNoteSection(@Path("documentViewTypeID") String documentViewTypeID,
                                                               @Path("sectionGroupID") String sectionGroupId,
                                                               @Path("patientMasterID") String patientMasterID,
                                                               @Path("documentID") String documentId,
                                                               @Path("modalityTypeID") String modalityTypeId);


    /**
     * This service revises the prescription data
     * @param prescription the prescription
     * @return PrescriptionResponse
     */
    @POST("document/revisenotestructure")
    @NonNull
    Observable<Response<PrescriptionResponse>> reviseNoteLegacy(@Body ReviseLegacyNoteRequest prescription);
    //endregion

    // region Chart familiarization
    /**
     * This service creates hp-notes card
     * @param createCardRequest the createCardRequest
     * @return HpNoteApi
     */
    @POST("cards/hp-note/note-card")
    Single<Response<HpNoteApi>> createHpNoteCard(@Body CreateCardRequest createCardRequest);

    /**
     * This service creates physical-exam cards
     * @param createCardRequest the createCardRequest
     * @return PhysicalExamApi
     */
    @POST("cards/physical-exam/note-card")
    Single<Response<PhysicalExamApi>> createPhysicalExamCard(@Body CreateCardRequest createCardRequest);

    /**
     * This service creates review of systems cards
     * @param createCardRequest the createCardRequest
     * @return ReviewOfSystemsApi
     */
    @POST("cards/review-systems/note-card")
    Single<Response<ReviewOfSystemsApi>> createReviewOfSystemsCard(@Body CreateCardRequest createCardRequest);

    /**
     * This service creates patient-histories cards
     * @param createCardRequest createCardRequest
     * @return PatientHistoriesApi
     */
    @POST("cards/patient-histories/note-card")
    Single<Response<PatientHistoriesApi>> createPatientHistoriesCard(@Body CreateCardRequest createCardRequest);

    /**
     * This service creates impression-plan cards
     * @param createCardRequest createCardRequest
     * @return ImpressionPlanApi
     */
    @POST("cards/impression-plan/note-card")
    @NonNull
    Single<Response<ImpressionPlanApi>> createImpressionPlanCard(@Body CreateCardRequest createCardRequest);

    /**
     * This service creates meds-allergies cards
     * @param createCardRequest createCardRequest
     * @return MedsAllergiesApi
     */
    @POST("cards/meds-allergies/note-card")
    Single<Response<MedsAllergiesApi>> createMedsAllergiesCard(@Body CreateCardRequest createCardRequest);

    /**
     * This service refreshes hp-note card.
     * @param noteId note id
     * @return HpNoteApi
     */
    @PUT("cards/hp-note/note-card/{noteID}/refresh")
    @NonNull
    Single<Response<HpNoteApi>> refreshHpNoteCard(@Path("noteID") long noteId);

    /**
     * This service gets hp-note card
     * @param noteId note id
     * @return HpNoteApi
     */
    @GET("cards/hp-note/note-card/{noteID}")
    @NonNull
    Single<Response<HpNoteApi>> getHpNoteCard(@Path("noteID") long noteId);

    /**
     * This service gets impression-plan card
     * @param noteId note id
     * @return ImpressionPlanApi
     */
    @GET("cards/impression-plan/note-card/{noteID}")
    @NonNull
    Single<Response<ImpressionPlanApi>> getImpressionPlanCard(@Path("noteID") long noteId);

    /**
     * This service gets meds-allergies card
     * @param noteId note id
     * @return MedsAllergiesApi
     */
    @GET("cards/meds-allergies/note-card/{noteID}")
    @NonNull
    Single<Response<MedsAllergiesApi>> getMedsAllergiesCard(@Path("noteID") long noteId);

    /**
     * This service saves card data for hp-note
     * @param cardRequest cardRequest
     * @return HpNoteSaveApi
     */
    @POST("cards/hp-note/note-card/{noteID}/save")
    @NonNull
    Single<Response<HpNoteSaveApi>> saveHpNoteCard(@Path("noteID") long noteId,
                                                       @Body SaveHpNoteCardRequest cardRequest);

    /**
     * This service saves card data for impression-plan
     * @param cardRequest cardRequest
     * @return ImpressionPlanSaveApi
     */
    @POST("cards/impression-plan/note-card/{noteID}/save")
    @NonNull
    Single<Response<ImpressionPlanSaveApi>> saveImpressionPlanCard(@Path("noteID") long noteId,
                                                                   @Body SaveImpressionPlanCardRequest cardRequest);

    /**
     * This service saves card data for meds-allergies
     * @param cardRequest cardRequest
     * @return MedsAllergiesSaveApi
     */
    @POST("cards/meds-allergies/note-card/{noteID}/save")
    @NonNull
    Single<Response<MedsAllergiesSaveApi>> saveMedsAllergiesCard(@Path("noteID") long noteId,
                                                                 @Body SaveMedsAllergiesCardRequest cardRequest);

    /**
     * This service saves card data for physical-exam
     * @param cardRequest cardRequest
     * @return PhysicalExamSaveApi
     */
    @POST("cards/physical-exam/note-card/{noteID}/save")
    @NonNull
    Single<Response<PhysicalExamSaveApi>> savePhysicalExamCard(@Path("noteID") long noteId,
                                                                       @Body SavePhysicalExamCardRequest cardRequest);

    /**
     * This service saves card data for ROS
     * @param cardRequest cardRequest
     * @return ReviewOfSystemsSaveApi
     */
    @POST("cards/review-systems/note-card/{noteID}/save")
    @NonNull
    Single<Response<ReviewOfSystemsSaveApi>> saveReviewOfSystemsCard(@Path("noteID") long noteId,
                                                                         @Body SaveReviewOfSystemsCardRequest cardRequest);
    /**
     * This service gets card data for ROS
     * @param internalDocumentId internalDocumentId
     * @return ReviewOfSystemsApi
     */
    @GET("cards/review-systems/note-card/{noteID}")
    @NonNull
    Single<Response<ReviewOfSystemsApi>> getReviewOfSystemsCard(@Path("noteID") long internalDocumentId);

    /**
     * This service gets card data for physical exam
     * @param internalDocumentId internalDocumentId
     * @return PhysicalExamApi
     */
    @GET("cards/physical-exam/note-card/{noteID}")
    @NonNull
    Single<Response<PhysicalExamApi>> getPhysicalExamCard(@Path("noteID") long internalDocumentId);

    /**
     * This service gets card data for patient-histories
     * @param internalDocumentId internalDocumentId
     * @return PatientHistoriesApi
     */
    @GET("cards/patient-histories/note-card/{noteID}")
    @NonNull
    Single<Response<PatientHistoriesApi>> getPatientHistoriesCard(@Path("noteID") long internalDocumentId);

    /**
     * This service refreshes the card data for patient-histories
     * @param internalDocumentId internalDocumentId
     * @param cardRequest cardRequest
     * @return PatientHistoriesApi
     */
    @PUT("cards/patient-histories/note-card/{noteID}/refresh")
    @NonNull
    Single<Response<PatientHistoriesApi>> refreshPatientHistoriesCard(@Path("noteID") long internalDocumentId,
                                                       @Body RefreshPatientHistoriesCardRequest cardRequest);

    /**
     * This service saves the card data for patient-histories
     * @param internalDocumentId internalDocumentId
     * @param cardRequest cardRequest
     * @return PatientHistoriesSaveApi
     */
    @POST("cards/patient-histories/note-card/{noteID}/save")
    @NonNull
    Single<Response<PatientHistoriesSaveApi>> savePatientHistoriesCard(@Path("noteID") long internalDocumentId,
                                                                       @Body SavePatientHistoriesCardRequest cardRequest);

    /**
     * This service gets patient histories
     * @param patientMasterID patient Master id
     * @return PatientHistoriesResponse
     */
    @GET("histories/{patientMasterID}")
    @NonNull
    Single<Response<PatientHistoriesResponse>> getPatientHistories(@Path("patientMasterID") String patientMasterID);
    //endregion

    //region User Settings
    /**
     * This service save the user setting
     * @param settings the settings to save
     */
    @POST("usersetting/save")
    @NonNull
    Observable<Response<SaveUserSettingResponse>> saveUserSetting(@Body List<SubmitNoteRequest> settings);
    //endregion

    //region Start/Stop device token
    /** Saves the register call for push notifications for a user and device
     *
     * @param token token
     */
    @POST("providerpushnotifications/register")
    @NonNull
    Completable registerProviderPushNotifications(@Body ProviderPushNotificationsRegistrationRequest token);

    /** Saves the un-register call for push notifications for a user and device
     *
     * @param token token
     */
    @POST("providerpushnotifications/unregister")
    @NonNull
    Completable unregisterProviderPushNotifications(@Body ProviderPushNotificationsRegistrationRequest token);
    //endregion

    //region Add and remove favorite location
    @POST("location/addLocationFavorite/location/{locationMasterID}/provider/{providerMasterID}")
    @NonNull
    Single<Response<AddRemoveFavoriteLocationResponse>> addFavoriteLocation(@Path("locationMasterID") int locationMasterId, @Path("providerMasterID") int favoriteProviderId);

    @DELETE("location/removeLocationFavorite/location/{locationMasterID}/provider/{providerMasterID}")
    @NonNull
    Single<Response<AddRemoveFavoriteLocationResponse>> removeFavoriteLocation(@Path("locationMasterID") int locationMasterId, @Path("providerMasterID") int favoriteProviderId);
    //endregion
}
