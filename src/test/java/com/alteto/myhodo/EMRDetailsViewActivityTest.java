/*
 * Runs EMRDetailsViewActivity end to end against a local RecordServer. Each test writes state
 * files into a fresh temporary folder and opens the screen through Screen.open, which stores
 * sign-in values and waits for the fetch. It then reads texts, visibilities and drawn colours back
 * out of the view tree. The server serves record XML per StateID and attachment files from that
 * same folder, and its requests list shows whether a fetch happened.
 */
package com.alteto.myhodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import recordserver.RecordServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EMRDetailsViewActivityTest {

	/**
	 * Patient table shared by the header records; the screen is expected to show its name and
	 * HODO_ID.
	 */
	static final String PATIENT = "<PatientData><FirstName>Asha Menon</FirstName><HODO_ID>HD-1001</HODO_ID></PatientData>";
	/**
	 * A complaint matching the extras that open passes, then the patient table, so section tests
	 * add only their own tables.
	 */
	static final String HEAD = complaint("Fever", "05-03-2024", "Ravi Kumar", "Metro Hospital") + PATIENT;
	/**
	 * Base URL of the test server on loopback; a path under it names a file in the temporary
	 * folder.
	 */
	static final String SERVED = "http://127.0.0.1:" + Screen.PORT + "/";
	/** The colour of stubs/records/smear.png, served as image.png. */
	static final int SERVED_COLOR = 0xFF8E24AA;
	/** The colour of res/drawable/pdf.png. */
	static final int PDF_COLOR = 0xFFD32F2F;

	/**
	 * A fresh folder per test is the server's root, so records and attachments never leak between
	 * tests.
	 */
	@Rule
	public TemporaryFolder records = new TemporaryFolder();
	RecordServer server;

	@Before
	public void startServer() throws Exception {
		Files.copy(Paths.get("stubs/records/smear.png"), records.getRoot().toPath().resolve("image.png"));
		Files.copy(Paths.get("stubs/records/report.pdf"), records.getRoot().toPath().resolve("report.pdf"));
		server = new RecordServer(records.getRoot(), Screen.KEY, Screen.PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Writes one StateID's reply as <stateId>.xml inside a Responses root with an Id element; a
	 * state with no file, such as 404, gets no record.
	 */
	void record(String stateId, String tables) throws Exception {
		Files.writeString(new File(records.getRoot(), stateId + ".xml").toPath(), "<Responses><Id>1</Id>" + tables + "</Responses>");
	}

	/**
	 * Values go in unescaped, so they must be plain XML text; an empty physician gives an empty
	 * element, not a missing one.
	 */
	static String complaint(String name, String date, String physician, String hospital) {
		return "<ChiefComplaintsData><CCD_Name>" + name + "</CCD_Name><CCD_Date>" + date + "</CCD_Date><Physician_Name>" + physician
				+ "</Physician_Name><HospitalName>" + hospital + "</HospitalName></ChiefComplaintsData>";
	}

	/**
	 * Always passes Fever and the same date, so a screen still showing them has kept the extras
	 * rather than the record.
	 */
	EMRDetailsViewActivity open(String stateId) throws InterruptedException {
		return Screen.open(Screen.extras(stateId, "Fever", "05-03-2024")).get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** The texts of the visible TextViews under the view with this id, in screen order. */
	static List<String> texts(Activity activity, int id) {
		List<String> texts = new ArrayList<String>();
		Screen.collect(activity.findViewById(id), texts);
		return texts;
	}

	/** The colour at the middle of what the view shows, once it shows something (10 s at most). */
	static int color(View view) throws InterruptedException {
		ImageView image = (ImageView) view;
		for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Drawing into a 10 by 10 bitmap and reading pixel (5, 5) samples the centre, away from
		// the edges.
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		image.getDrawable().setBounds(0, 0, 10, 10);
		image.getDrawable().draw(new Canvas(bitmap));
		return bitmap.getPixel(5, 5);
	}

	@Test
	public void opensARecordState() throws Exception {
		// State 1's name and date differ from the extras, proving the record replaced them, while
		// the title still takes the extras' name after C/o.
		record("1", complaint("High fever", "05-03-2024 10:30", "Ravi Kumar", "Metro Hospital") + PATIENT);
		// State 2's empty physician must hide the physician row but keep the hospital row.
		record("2", complaint("Cough", "06-03-2024", "", "Metro Hospital") + PATIENT);

		EMRDetailsViewActivity screen = open("1");
		assertEquals("C/o Fever", screen.getActionBar().getTitle());
		assertEquals("High fever", text(screen, R.id.cc_textname));
		assertEquals("05-03-2024 10:30", text(screen, R.id.cc_textdate));
		assertEquals("Identified by Dr.Ravi Kumar", text(screen, R.id.cc_physname));
		assertEquals("Metro Hospital", text(screen, R.id.cc_hospname));
		assertEquals("Asha Menon", text(screen, R.id.hodo_name));
		assertEquals("HD-1001", text(screen, R.id.hodo_card_no));

		screen = open("2");
		assertEquals(View.GONE, visibility(screen, R.id.cc_phys_layout));
		assertEquals(View.VISIBLE, visibility(screen, R.id.cc_hosp_layout));
	}

	@Test
	public void showsEverySectionOfAFullRecord() throws Exception {
		// One table of each kind: ISO dates must show day first, escaped HTML must be stripped,
		// and vitals must join their units (Celsius as a degree C suffix, pressure as
		// systolic/diastolic plus mmHg, date with hour and minute). A dose unit of Number must
		// show as no(s).
		record("1", HEAD
				+ "<PatientSymptomsData><ISL_Name>Headache</ISL_Name><PSD_EnteredDate>2024-03-04T09:00:00</PSD_EnteredDate></PatientSymptomsData>"
				+ "<PatientSymptomsData><ISL_Name>Chills</ISL_Name><PSD_EnteredDate>2024-03-05T08:15:00</PSD_EnteredDate></PatientSymptomsData>"
				+ "<PresentIllnessData><HPID_ID_PK>7</HPID_ID_PK><HPID_PresentIllness>&lt;b&gt;Fever&lt;/b&gt; for 3 days</HPID_PresentIllness>"
				+ "<HPID_VisitDate>2024-03-05T10:30:00</HPID_VisitDate></PresentIllnessData>"
				+ "<ExaminationDetails><OED_ID_PK>3</OED_ID_PK><OED_Content>Throat congested</OED_Content><OED_EnteredDate>05-03-2024</OED_EnteredDate></ExaminationDetails>"
				+ "<ActiveProblemData><PPM_ID_PK>11</PPM_ID_PK><PPM_DiagnosisName>Viral fever</PPM_DiagnosisName><PPM_OnSetDate>2024-03-02</PPM_OnSetDate></ActiveProblemData>"
				+ "<PatientVitalSignData><PVM_Date>2024-03-05T10:40:00</PVM_Date><PVM_Hour>10</PVM_Hour><PVM_Minute>40</PVM_Minute>"
				+ "<PVM_PressureSystolic>120</PVM_PressureSystolic><PVM_PressureDiastolic>80</PVM_PressureDiastolic><PVM_HeartRate>72</PVM_HeartRate>"
				+ "<PVM_TemperatureValue>37</PVM_TemperatureValue><PVM_TemperatureUnit>Celsius</PVM_TemperatureUnit><PVM_Height>170</PVM_Height>"
				+ "<PVM_HeightUnit>cm</PVM_HeightUnit><PVM_Weight>65</PVM_Weight><PVM_WeightUnit>kg</PVM_WeightUnit><PVM_BMI>22.5</PVM_BMI></PatientVitalSignData>"
				+ "<PatientDocs><DD_ID_PK>41</DD_ID_PK><DD_Title>Discharge summary</DD_Title><DD_Description>Last admission</DD_Description>"
				+ "<DD_DateFormat>12-01-2024</DD_DateFormat></PatientDocs>"
				+ "<RISResult><PRRM_ID_PK>51</PRRM_ID_PK><GPL_Name>Chest X-ray</GPL_Name><PRRM_EnteredDate>2024-03-05</PRRM_EnteredDate>"
				+ "<ImpressionNote>No &lt;i&gt;active&lt;/i&gt; lesion</ImpressionNote><PPRM_Comments>PA view</PPRM_Comments></RISResult>"
				+ "<MedicationData><PNRM_DrugName>Paracetamol</PNRM_DrugName><PNRM_Dose>1</PNRM_Dose><PNRM_DoseUnit>Number</PNRM_DoseUnit>"
				+ "<PNRM_Freq>Thrice daily</PNRM_Freq></MedicationData>");

		EMRDetailsViewActivity screen = open("1");
		assertEquals("LAB REQUESTS", text(screen, R.id.headg_chiefcomplaint));
		assertEquals(Arrays.asList("Headache", "04-03-2024", "Chills", "05-03-2024"), texts(screen, R.id.symptom_layout));
		assertEquals(Arrays.asList("Fever for 3 days", "05-03-2024"), texts(screen, R.id.hpi_layout));
		assertEquals(Arrays.asList("Throat congested", "05-03-2024"), texts(screen, R.id.onexmation_layout));
		assertEquals(Arrays.asList("Viral fever", "02-03-2024"), texts(screen, R.id.problems_layout));
		assertEquals(Arrays.asList("05-03-2024 - 10:40", "120/80mmHg", "37\u00b0C", "72bpm", "170cm", "65kg", "22.5"),
				texts(screen, R.id.vitals_layout));
		assertEquals(Arrays.asList("Discharge summary", "Last admission", "12-01-2024"), texts(screen, R.id.docs_layout));
		assertEquals(Arrays.asList("Chest X-ray", "05-03-2024", "No active lesion"), texts(screen, R.id.ris_layout));
		assertEquals(Arrays.asList("Paracetamol", "1", "no(s)", "Thrice daily"), texts(screen, R.id.prescription_layout));
		for (int section : new int[] { R.id.home_symptoms_details, R.id.home_hpi_details, R.id.home_onexmation_details,
				R.id.home_problems_details, R.id.home_vitals_details, R.id.home_docs_details, R.id.home_radiology_details,
				R.id.home_prescription_details }) {
			assertEquals(View.VISIBLE, visibility(screen, section));
		}
	}

	@Test
	public void hidesEmptySectionsAndKeepsRowsAligned() throws Exception {
		// The first symptom lacks its date; a date that is not ISO stays as it is.
		record("1", HEAD
				+ "<PatientSymptomsData><ISL_Name>Headache</ISL_Name></PatientSymptomsData>"
				+ "<PatientSymptomsData><ISL_Name>Chills</ISL_Name><PSD_EnteredDate>Yesterday</PSD_EnteredDate></PatientSymptomsData>"
				+ "<PatientVitalSignData><PVM_Date>2024-03-05</PVM_Date><PVM_TemperatureValue>99</PVM_TemperatureValue>"
				+ "<PVM_TemperatureUnit>Fahrenheit</PVM_TemperatureUnit></PatientVitalSignData>"
				+ "<MedicationData><PNRM_DrugName>Cough syrup</PNRM_DrugName><PNRM_Dose>5</PNRM_Dose><PNRM_DoseUnit>ml</PNRM_DoseUnit>"
				+ "<PNRM_Freq>Twice daily</PNRM_Freq></MedicationData>");

		EMRDetailsViewActivity screen = open("1");
		// Headache's row gets an empty date text instead of taking Chills' date, because getText
		// yields "" for the missing column.
		assertEquals(Arrays.asList("Headache", "", "Chills", "Yesterday"), texts(screen, R.id.symptom_layout));
		// The third visible vitals text is the temperature, and Fahrenheit shows with a degree F
		// suffix.
		assertEquals("99\u00b0F", texts(screen, R.id.vitals_layout).get(2));
		assertEquals(Arrays.asList("Cough syrup", "5", "ml", "Twice daily"), texts(screen, R.id.prescription_layout));
		// Sections whose tables are absent must be gone, the lab section included.
		for (int section : new int[] { R.id.home_hpi_details, R.id.home_onexmation_details, R.id.home_problems_details,
				R.id.home_lab_details, R.id.home_docs_details, R.id.home_radiology_details }) {
			assertEquals(View.GONE, visibility(screen, section));
		}
	}

	@Test
	public void aHandedOverDecodedTextFetchesNothing() throws Exception {
		record("1", complaint("High fever", "05-03-2024", "Ravi Kumar", "Metro Hospital") + PATIENT);

		EMRDetailsViewActivity screen = Screen.open(Screen.extras("1", "Fever", "05-03-2024").putExtra("decodedtext", "<Decoded/>")).get();
		assertTrue(server.requests.isEmpty());
		assertEquals("Fever", text(screen, R.id.cc_textname));
		assertEquals("05-03-2024", text(screen, R.id.cc_textdate));
		assertEquals("", text(screen, R.id.hodo_name));
	}

	@Test
	public void anErrorOrNoReplyKeepsTheExtras() throws Exception {
		// State 404 has no record file: exactly one request is made, the extras stay and the
		// progress dialog is closed.
		EMRDetailsViewActivity screen = open("404");
		assertEquals(1, server.requests.size());
		assertEquals("Fever", text(screen, R.id.cc_textname));
		assertEquals("05-03-2024", text(screen, R.id.cc_textdate));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the server stopped nothing listens on the port, and the screen must still keep the
		// extras and close the dialog.
		server.stop();
		screen = open("1");
		assertEquals("Fever", text(screen, R.id.cc_textname));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A server that holds the request for 2 s: the main thread goes on meanwhile.
		try (ServerSocket stalled = new ServerSocket(Screen.PORT, 1, InetAddress.getLoopbackAddress())) {
			// Accepts the one connection, then closes both sockets without writing any reply, so
			// the fetch ends in failure.
			new Thread(() -> {
				try (Socket request = stalled.accept()) {
					Thread.sleep(2000);
					stalled.close();
				} catch (Exception e) {
				}
			}).start();
			// Built directly because Screen.open would wait for the reply; the session values it
			// stored earlier in this test are still set.
			screen = Robolectric.buildActivity(EMRDetailsViewActivity.class, Screen.extras("1", "Fever", "05-03-2024")).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// After 500 ms of main-looper time the dialog is still up, showing the fetch runs off
			// the main thread.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// Waits for the held request to fail; the extras must survive this failure too.
			Screen.awaitReply(screen);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Fever", text(screen, R.id.cc_textname));
		}
	}

	@Test
	public void aPaidRecordShowsACardPerLabRequest() throws Exception {
		record("1", HEAD
				+ "<PatientLabReqData><PPRM_ID_PK>31</PPRM_ID_PK><GPL_Name>Blood Count</GPL_Name><PPRM_RenderedDate>05-03-2024</PPRM_RenderedDate>"
				+ "<BD_Paid_Status>10</BD_Paid_Status></PatientLabReqData>"
				+ "<PatientLabReqData><PPRM_ID_PK>32</PPRM_ID_PK><GPL_Name>Smear</GPL_Name><PPRM_RenderedDate>06-03-2024</PPRM_RenderedDate>"
				+ "<BD_Paid_Status>10</BD_Paid_Status></PatientLabReqData>"
				+ "<PatientLabResultData><PLRM_ProcedureRequestID_FK>31</PLRM_ProcedureRequestID_FK><PLRM_Parameter>Hb</PLRM_Parameter>"
				+ "<PLRM_ResultValue>13</PLRM_ResultValue><PLRM_ResultUnitText>g/dL</PLRM_ResultUnitText><PD_NormalRange>12 - 16</PD_NormalRange></PatientLabResultData>"
				+ "<PatientLabImageResult><PPRM_ID_PK>31</PPRM_ID_PK><RID_ImagePath>" + SERVED + "report.pdf</RID_ImagePath></PatientLabImageResult>"
				+ "<PatientLabImageResult><PPRM_ID_PK>31</PPRM_ID_PK><RID_ImagePath>" + SERVED + "image.png</RID_ImagePath></PatientLabImageResult>");

		EMRDetailsViewActivity screen = open("1");
		ViewGroup cards = (ViewGroup) screen.findViewById(R.id.lab_layout);
		assertEquals(2, cards.getChildCount());
		List<String> first = new ArrayList<String>();
		Screen.collect(cards.getChildAt(0), first);
		// A result reads parameter : value unit, and its normal-range line ends with a newline.
		assertEquals(Arrays.asList("Blood Count", "05-03-2024", "Hb : 13 g/dL", "Normal Value : 12 - 16\n"), first);
		List<String> second = new ArrayList<String>();
		Screen.collect(cards.getChildAt(1), second);
		assertEquals(Arrays.asList("Smear", "06-03-2024", "No result entered or uploaded for this test"), second);
		ViewGroup images = (ViewGroup) cards.getChildAt(0).findViewById(R.id.lab_resultimage_lyt);
		// The PDF shows the bundled pdf drawable while the PNG shows the served file's pixels, in
		// reply order.
		assertEquals(PDF_COLOR, color(images.getChildAt(0)));
		assertEquals(SERVED_COLOR, color(images.getChildAt(1)));
	}

	@Test
	public void anUnpaidRecordShowsTheNotPaidNote() throws Exception {
		// Only the last status row counts.
		record("1", HEAD
				+ "<PatientLabReqData><PPRM_ID_PK>31</PPRM_ID_PK><GPL_Name>Blood Count</GPL_Name><BD_Paid_Status>10</BD_Paid_Status></PatientLabReqData>"
				+ "<PatientLabReqData><PPRM_ID_PK>32</PPRM_ID_PK><GPL_Name>Smear</GPL_Name><BD_Paid_Status>0</BD_Paid_Status></PatientLabReqData>");

		EMRDetailsViewActivity screen = open("1");
		// The last status row is 0, so the lab section shows only the not-paid note and no cards.
		assertEquals(Arrays.asList("Lab results will show here once the bill is paid."), texts(screen, R.id.lab_layout));
	}

	@Test
	public void aTapOpensAnImageFullScreenAndOtherFilesInAViewer() throws Exception {
		// Document 41 gets two images through DID_Document_FK, the PNG first and the PDF second.
		record("1", HEAD
				+ "<PatientDocs><DD_ID_PK>41</DD_ID_PK><DD_Title>Discharge summary</DD_Title></PatientDocs>"
				+ "<PatientDocImage><DID_Document_FK>41</DID_Document_FK><DID_Url>" + SERVED + "image.png</DID_Url></PatientDocImage>"
				+ "<PatientDocImage><DID_Document_FK>41</DID_Document_FK><DID_Url>" + SERVED + "report.pdf</DID_Url></PatientDocImage>");

		EMRDetailsViewActivity screen = open("1");
		ViewGroup images = (ViewGroup) screen.findViewById(R.id.doc_image_lyt);
		// Tapping an image must start FullImageActivity with its URL as the url extra.
		images.getChildAt(0).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(FullImageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(SERVED + "image.png", started.getStringExtra("url"));
		// Tapping a non-image must send an implicit ACTION_VIEW with the URL as data, leaving the
		// system to choose the viewer.
		images.getChildAt(1).performClick();
		started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(SERVED + "report.pdf", started.getDataString());
		assertNull(started.getComponent());
	}

	@Test
	public void theFullImageScreenShowsTheServedImage() throws Exception {
		// FullImageActivity must load the served PNG through ImageLoader, checked by its centre
		// colour.
		FullImageActivity screen = Robolectric.buildActivity(FullImageActivity.class,
				new Intent().putExtra("url", SERVED + "image.png")).setup().get();
		assertEquals(SERVED_COLOR, color(screen.findViewById(R.id.full_image)));
	}
}
