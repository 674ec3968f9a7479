/*
 * Maps each UI element kind to a fixed integer and back. Every constant stores its number, and a
 * static SparseArray built from values() answers reverse lookups. fromValue falls back to Default
 * for any number no constant uses. headerTypeIds collects the numbers of five header and link
 * types as a list of ints. The numbers are not contiguous, so conversion must go through getValue
 * and the table, not ordinal().
 */
package com.drarato.compass.ui.patientdetails.requests;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public enum ElementType {
    /**
     * -1 is the value Default carries. fromValue also returns Default for any unused number, so
     * getting Default back does not prove that -1 was passed.
     */
    Default(-1),
    Radio(1),
    Checkbox(2),
    Section(3),
    ClearableTextArea(4),
    Lab(5),
    Dropdown(6),
    Text(7),
    RadioNoLabel(8),
    CheckboxGroup(9),
    LabBox(10),
    ChairsideData(11),
    NoteHeader(12),
    ExamValues(13),
    VascularAccess(14),
    LabGroup(15),
    RadioTabGroup(16),
    MedicationPlaceholder(17),
    Row(18),
    LineChart(19),
    ProviderID(20),
    LocationID(21),
    ShiftID(22),
    Column(23),
    MedicationsSection(24),
    HomeMedications(25),
    DialysisMedications(26),
    MedicationPlaceholderTime(27),
    Medication(28),
    /**
     * The numbering skips values, e.g. 29 lies between Medication(28) and MedicationDosage(30).
     * From this constant on, ordinal() and getValue() differ.
     */
    MedicationDosage(30),
    Element(31),
    ElementDetail(32),
    ElementVisible(33),
    Container(35),
    Badge(36),
    BoneDetails(37),
    LabDate(38),
    BadgeIndicator(39),
    ExamInRangeIndicator(40),
    Kpi(41),
    KpiValue(42),
    KpiInRangeIndicator(43),
    KpiDosage(44),
    KpiFrequency(45),
    ElementOptions(46),
    RadioGroup(47),
    RadioDefault(48),
    AdequacyDetails(49),
    AdequacyOptionsReviewed(50),
    AccessDetails(51),
    Rx(52),
    NutritionDetails(53),
    VolumeValues(54),
    VolumeDetails(55),
    TreatmentsMissed(56),
    OptionsHeader(57),
    PriorTreatment(59),
    TreatmentsDetails(60),
    SignedLab(61),
    MedicationIV(62),
    AnemiaDetails(63),
    DocumentSubmission(64),
    MedicationProperty(65),
    EsaAdministrations(66),
    PatientOptions(67),
    CPTCode(68),
    Icd10Codes(69),
    AllergyContainer(70),
    Allergy(71),
    Unit(77),
    LabValue(78),
    ProblemContainer(79),
    Problem(80),
    MoreTreatmentHistory(81),
    DialysisRxSummary(82),
    MoreLabs(83),
    Hospitalization(84),
    TwoColumnContainer(85),
    BoldText(86),
    OneColumnContainer(87),
    Exam(88),
    TreatmentsMissedValue(89),
    LabInRange(90),
    LabValuePercent(91),
    ExamGroup(92),
    GridContainer(93),
    MedicationIVName(94),
    MedicationIVDosage(95),
    MedicationIVUnit(96),
    MedicationIVFrequency(97),
    AnemiaMedications(98),
    ColumnHeader(99),
    ColumnHeaderTitle(100),
    NoteContainer(102),
    DatePicker(104),
    HeaderView(106),
    SummaryDetailsLink(107),
    LocationPicker(108),
    HorizontalList(109),
    EdwDeviation(110),
    Divider(111),
    Title(112),
    HospitalizationLink(113),
    HomeMedicationLink(114),
    DiagnosesLink(115),
    MultiSelectionItem(116),
    MultiSelectionGroup(117),
    SingleSelectionItem(118),
    SingleSelectionGroup(119),
    CommaSeparatedList(122),
    ExpandableView(127),
    QuickCommentClearHeader(128),
    QuickCommentSelectAll(129),
    QuickCommentSelection(130),
    QuickCommentSelectAllHeader(131),
    DischargeDiagnosis(136),
    WrapperView(137),
    MedicineDosage(144),
    MedicineTimeLength(145),
    MedicineFrequency(146),
    MedicineName(147),
    MedicineRoute(148),
    StaticColumn(149),
    SuspectResultReason(151),
    DialysisRxDetails(152),
    CalciumPhosphorous(153),
    PthGraph(154),
    HgbChart(155),
    TrendGraph(156),
    GroupContainerView(157),
    MaturingAccessDetails(158),
    MedicineAdministrationDate(159),
    Image(160),
    SectionGroupID(162),
    AboutCompassLink(168),
    FeedbackLink(169),
    HelpSupportLink(170),
    SignOutLink(171),
    UnsignedOrdersCountText(172),
    CardView(173),
    VerticalLinearLayout(174),
    UnsignedOrdersContainer(175),
    HorizontalListScroll(176),
    FlexibleContainer(177),
    SummaryContainer(178),
    BadgeRow(180),
    UniversalSeparatorContainer(181),
    PortraitSeparatorContainer(182),
    TextArea(183),
    DatePickerContainer(184),
    RightButton(185),
    MultilineText(186),
    BPExam(188),
    AccordionColumnHeader(193),
    AccordionValueList(194),
    MobileContainer(195),
    VideoTutorialsLink(196),
    MultilineTextDescription(197),
    SettingsContainer(198),
    ExpandableGridContainer(199),
    WhatsNewLink(200),
    NoDataFound(201),
    ComingSoon(202),
    DialysisRxHeader(203),
    DialysisRxFooter(204),
    BoldDivider(205),
    SpacerLine(206),
    TreatmentMedicationLink(216),
    MedicationGroup(217),
    MedicationHeader(218),
    MedicationViewAllLabel(221),
    MedicationNoDataLabel(222),
    MedicationHeaderTitle(223),
    MedicationAdministrationsContainer(224),
    MyPendingPrescriptionsCountText(227),
    LabComment(228),
    InformationPopup(229),
    MedicationViewLink(230),
    NewPendingSupplyAlertText(231),
    Placeholder(244),
    SequentialTreatment(245),
    LabsTabLink(247),
    AddDxLink(248),
    AkiOverview(249),
    CauseOfAkiPicker(250),
    SingleLineClearableTextArea(251),
    AdditionalDiagnosis(252),
    AdditionalDiagnosisReadOnly(253),
    /**
     * Values rise strictly down the list, so each number keys exactly one constant in the lookup
     * table; a repeated number would let the later constant overwrite the earlier one.
     */
    SelectionHeader(254);

    @NonNull
    public static List<Integer> headerTypeIds = Arrays.asList(HeaderView.getValue(), HospitalizationLink.getValue(), HomeMedicationLink.getValue(), DiagnosesLink.getValue(), LabsTabLink.getValue());
    @NonNull
    private static SparseArray typesByValue = new SparseArray();

    static {
        // Enum constants are created before this static block runs, so values() is already
        // complete here; put keys each constant by its number.
        for (ElementType element : ElementType.values()) {
            typesByValue.put(element.value, element);
        }
    }

    private int value;

    private ElementType(int value) {
        this.value = value;
    }

    @NonNull
    public static ElementType fromValue(int value) {
        // Looks the key up twice and maps a missing key to Default. For example, fromValue(244)
        // gives Placeholder and fromValue(29) gives Default.
        return typesByValue.get(value) == null ? Default : (ElementType) typesByValue.get(value);
    }

    public int getValue() {
        return value;
    }
}
