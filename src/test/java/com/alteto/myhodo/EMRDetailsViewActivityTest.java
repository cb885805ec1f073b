package com.alteto.myhodo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import recordserver.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class EMRDetailsViewActivityTest {

	static final String PATIENT = "<PatientData><FirstName>Asha Menon</FirstName><HODO_ID>HD-1001</HODO_ID></PatientData>";

	@Rule
	public TemporaryFolder records = new TemporaryFolder();
	RecordServer server;

	@Before
	public void startServer() throws Exception {
		server = new RecordServer(records.getRoot(), Screen.KEY, Screen.PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	void record(String stateId, String tables) throws Exception {
		Files.writeString(new File(records.getRoot(), stateId + ".xml").toPath(), "<Responses><Id>1</Id>" + tables + "</Responses>");
	}

	static String complaint(String name, String date, String physician, String hospital) {
		return "<ChiefComplaintsData><CCD_Name>" + name + "</CCD_Name><CCD_Date>" + date + "</CCD_Date><Physician_Name>" + physician
				+ "</Physician_Name><HospitalName>" + hospital + "</HospitalName></ChiefComplaintsData>";
	}

	EMRDetailsViewActivity open(String stateId) {
		return Screen.open(Screen.extras(stateId, "Fever", "05-03-2024")).get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void opensARecordState() throws Exception {
		record("1", complaint("High fever", "05-03-2024 10:30", "Ravi Kumar", "Metro Hospital") + PATIENT);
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
}
