package com.drarato.compass.ui.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.edwchart.EDWChart;
import com.drarato.compass.ui.linechart.CustomLineChart;
import com.github.mikephil.charting.charts.Chart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Each section screen of the summary, opened as its summary box opens it: the rows and charts of
 * the answers, the empty message for answers without data, and the server's message when the
 * section's request fails.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SectionsTest extends SectionTest {
    private static final String ORDERS = "[{\"summary\":\"Vancomycin 1 g\",\"dose\":\"1 g\",\"doseFrequency\":\"weekly\","
            + "\"duration\":\"2 weeks\",\"route\":\"IV\"}]";
    private static final String GIVEN = "[{\"administrationDate\":\"01/04/2026\",\"dose\":\"1 g\",\"summary\":\"Vancomycin given\"}]";
    private static final String EPISODE_PATH = PATIENT + "/episodeofcare/" + EPISODE;

    private final String type;
    private final int modality;
    /** Path and answer pairs; the first is the section's own request. */
    private final String[] answers;
    private final List<String> shown;
    private final int lineCharts;
    private final int edwCharts;

    public SectionsTest(String name, String type, int modality, String[] answers, String[] shown, int lineCharts, int edwCharts) {
        this.type = type;
        this.modality = modality;
        this.answers = answers;
        this.shown = Arrays.asList(shown);
        this.lineCharts = lineCharts;
        this.edwCharts = edwCharts;
    }

    private static String chartPath(int chartType) {
        return "chart/linechart/" + PATIENT + "/" + chartType + "/" + EPISODE;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> sections() {
        return Arrays.asList(new Object[][]{
                {"HD access", "98", 1, new String[]{
                        "patientdetails/access/patient/" + EPISODE_PATH + "/modality/1", answer("{\"details\":[{\"type\":\"Fistula\","
                        + "\"location\":\"Left arm\",\"status\":\"Active\"}],\"activeAntibioticOrders\":" + ORDERS
                        + ",\"antibioticAdministrations\":" + GIVEN + "}"),
                        chartPath(4), lineChart("Access flow", "Blood flow")},
                        new String[]{"Access flow", "Blood flow", "Fistula", "Left arm", "Vancomycin 1 g"}, 1, 0},
                {"PD access", "98", 3, new String[]{
                        "patientdetails/pd-access/patient/" + EPISODE_PATH, answer("{\"access\":[{\"type\":\"PD catheter\","
                        + "\"location\":\"Abdomen\"}],\"accessTable\":" + table("Exit site", "Clean", "Red")
                        + ",\"activeAntibioticOrders\":" + ORDERS + ",\"antibioticAdministrations\":" + GIVEN + "}")},
                        new String[]{"Exit site", "Clean", "Red", "PD catheter", "Abdomen", "Vancomycin 1 g"}, 0, 0},
                {"adequacy", "99", 1, new String[]{
                        "patientdetails/adequacy/patient/" + EPISODE_PATH + "/modality/1",
                        answer("[{\"adequacyLabs\":" + table("Kt/V", "1.4", "1.5") + "}]")},
                        new String[]{"01/05/2026", "01/12/2026", "Kt/V", "1.4", "1.5"}, 0, 0},
                {"dialysis Rx", "100", 1, new String[]{
                        "patientdetails/dialysisrx/patient/" + EPISODE_PATH + "/modality/1", answer("{\"dialysisOrders\":[{\"orderSummary\":"
                        + "\"HD 3x weekly\",\"dialysisParameters\":[{\"name\":\"Dialyzer\",\"value\":\"F180\"}]}],\"anticoagulantOrders\":"
                        + "[{\"summary\":\"Heparin 1000 units\",\"dose\":\"1000 units\",\"route\":\"IV\"}]}")},
                        new String[]{"HD 3x weekly", "Dialyzer", "F180", "Heparin 1000 units"}, 0, 0},
                {"bone", "101", 1, new String[]{
                        "patientdetails/bone/patient/" + EPISODE_PATH, answer("{\"boneLabs\":" + table("Calcium", "9.1", "9.4")
                        + ",\"administrations\":" + GIVEN + ",\"activeMedicationOrders\":[{\"summary\":\"Calcitriol 0.25 mcg\"}]}"),
                        chartPath(2), lineChart("PTH", "PTH"), chartPath(3), lineChart("Calcium and phosphorus", "Phosphorus")},
                        new String[]{"PTH", "Phosphorus", "Calcium", "9.1", "9.4", "Calcitriol 0.25 mcg"}, 2, 0},
                {"nutrition", "103", 1, new String[]{
                        "patientdetails/nutrition/patient/" + EPISODE_PATH, answer("{\"nutritionLabs\":" + table("Albumin", "3.9", "4.1")
                        + ",\"nutritionOrders\":[{\"summary\":\"Protein supplement\"}]}")},
                        new String[]{"Albumin", "3.9", "4.1", "Protein supplement"}, 0, 0},
                {"HD fluid", "104", 1, new String[]{
                        "patientdetails/hdfluid/patient/" + PATIENT, answer("{\"fluidLabs\":" + table("Pre weight", "72.0", "71.5") + "}"),
                        "chart/hdfluidchart/patient/" + PATIENT, answer("{\"chartName\":\"EDW\",\"lowerRange\":60,\"upperRange\":90,"
                        + "\"chartData\":[{\"treatmentDate\":\"01/05/2026\",\"preWeight\":72,\"postWeight\":70,\"weightChange\":2,"
                        + "\"fluidRemoved\":2,\"edw\":70,\"edwDeviation\":0,\"edwInRange\":true,\"edwDeviationInRange\":true}]}")},
                        new String[]{"Pre weight", "72.0", "71.5"}, 0, 1},
                {"PD fluid", "104", 3, new String[]{
                        "patientdetails/pd-fluid/patient/" + EPISODE_PATH, answer("{\"fluidTable\":" + table("UF volume", "800", "950") + "}"),
                        chartPath(5), lineChart("Weight", "Weight")},
                        new String[]{"Weight", "UF volume", "800", "950"}, 1, 0},
                {"HD treatments", "105", 1, new String[]{
                        "patientdetails/treatment/patient/" + PATIENT, answer("{\"treatmentExams\":" + table("Edema", "None", "Mild")
                        + ",\"treatmentVitals\":" + table("Pre BP", "140/80", "135/85") + "}")},
                        new String[]{"Edema", "None", "Mild", "Pre BP", "140/80", "135/85"}, 0, 0},
                {"PD treatments", "105", 3, new String[]{
                        "patientdetails/PD-Treatments/patient/" + PATIENT, answer("{\"treatmentsTable\":" + table("Exchanges", "4", "5") + "}")},
                        new String[]{"Exchanges", "4", "5"}, 0, 0},
                {"HHD treatments", "105", 2, new String[]{
                        "patientdetails/hhd-treatments/patient/" + PATIENT, answer("{\"treatmentsTable\":" + table("Run time", "180", "210")
                        + ",\"vitalsTable\":" + table("Pulse", "72", "80") + "}")},
                        new String[]{"Treatments", "Vitals", "Run time", "180", "210"}, 0, 0},
                {"anemia", "106", 1, new String[]{
                        "patientdetails/anemia/patient/" + EPISODE_PATH, answer("{\"anemiaLabs\":" + table("Hemoglobin", "10.5", "11.2")
                        + ",\"administrations\":" + GIVEN + ",\"activeMedicationOrders\":[{\"summary\":\"Epoetin 4000 units\"}]}"),
                        // the chart's first line comes without values
                        chartPath(1), lineChart("Hemoglobin trend", "Hgb").replace("\"lines\":[", "\"lines\":[{\"lineName\":\"Target\",\"lineValues\":null},")},
                        new String[]{"Hemoglobin trend", "Hgb", "Hemoglobin", "10.5", "11.2", "Epoetin 4000 units"}, 1, 0},
        });
    }

    @Test
    public void showsTheRowsAndChartsOfTheAnswers() throws IOException {
        for (int i = 0; i < answers.length; i += 2) {
            TestBackend.write(answers[i], answers[i + 1]);
        }
        PrescriptionDetailsActivity section = open(type, modality);

        waitForTexts(section, shown.toArray(new String[0]));
        assertFalse(texts(section.getWindow().getDecorView()).contains(section.getString(R.string.no_records_found)));
        // the charts have their own requests, which may answer after the table's
        waitUntil(() -> shown(section.getWindow().getDecorView(), CustomLineChart.class).size() == lineCharts
                && shown(section.getWindow().getDecorView(), EDWChart.class).size() == edwCharts);
        List<Chart<?>> charts = new ArrayList<>(shown(section.getWindow().getDecorView(), CustomLineChart.class));
        charts.addAll(shown(section.getWindow().getDecorView(), EDWChart.class));
        for (Chart<?> chart : charts) {
            assertNotNull(chart.getData());
        }
    }

    @Test
    public void anAnswerWithoutDataShowsTheEmptyMessage() throws IOException {
        for (int i = 0; i < answers.length; i += 2) {
            TestBackend.write(answers[i], answer("null"));
        }
        PrescriptionDetailsActivity section = open(type, modality);

        waitForTexts(section, section.getString(R.string.no_records_found));
    }

    @Test
    public void aFailedRequestShowsTheServersMessage() throws IOException {
        TestBackend.write(answers[0], "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Section is unavailable\"}}");
        PrescriptionDetailsActivity section = open(type, modality);

        waitUntil(() -> banners(section).contains("Section is unavailable"));
    }
}
