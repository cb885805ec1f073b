/*
 * Shows one medical record, chosen by a state ID from the launching intent, as a screen of
 * sections: chief complaint, patient card, symptoms, history, examination, problems, vitals, lab
 * requests, documents, radiology and prescriptions. onCreate reads the extras and shows a spinner,
 * then posts generateOutput to the main thread. On its first pass generateOutput sends an XML
 * request from a worker thread and returns. When the reply arrives it stores it in _oDecodedtext
 * and runs again. That second pass splits the reply into parallel string lists, one per child tag,
 * and builds rows for each section, hiding sections with nothing to show. Lab results, lab images,
 * radiology images and document images are tied to their parent rows by matching ID strings, and
 * the remaining methods are small bitmap, XML, connectivity, SQL and menu helpers.
 */
package com.alteto.myhodo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.myhodo.objects.Url;
import com.alteto.myhodo.utils.ImageLoader;
import com.alteto.myhodo.utils.ServiceCall;
import com.alteto.myhodo.utils.Utils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * State shared between onCreate and the two passes of generateOutput lives in these fields. The
 * first pass reads _oStateID and the chief complaint texts, and the second pass reads
 * _oDecodedtext. Both passes reach the progress dialog, which is created in onCreate and dismissed
 * at the end of the rendering pass.
 */
public class EMRDetailsViewActivity extends Activity {

	int TAKE_PHOTO, PIC_CROP, FROM_GALLERY;
	String responseID, encodedimg;
	Uri selectedImage;	
	/**
	 * update starts as "0" but onCreate overwrites it with the "update" extra, and
	 * Bundle.getString gives null when that key is missing.
	 */
	String _oAuthenticationKey, _oHodoID, _oTitle, _oFirstName, _oLastName, _oSex, _oAge, _oImage, _oChiefComplaintName, _oChiefComplaintDate, update="0";
	/**
	 * _oSoap and _oPostURL are written on the main thread before the worker thread starts. The
	 * worker reads them through the enclosing instance, so they must be set before start() is
	 * called.
	 */
	String _oPostURL, _oSoap, _oResponseID, _oStateID, _ohpiIDPK, _oproblemsIDPK, _ovitalsIDPK, _oprescriptionIDPK, _olabrecordIDPK, _oradiologyIDPK;	
	ImageView _oMenu, _oPatientImage; TextView _oPatientName, _oPatientID, _oPatientAge, _oPatientGender;
	ImageView _btnHome;
	RelativeLayout _oMenuNonAllergy, _oMenuAllergy, _oMenuappoi, _oMenuEmergency, _oMenuProfile, _oMenuLogout, _oMenuProblemsEdit;
	/**
	 * This dialog is shown once in onCreate. It is dismissed at the end of generateOutput on each
	 * pass except the one that starts the fetch.
	 */
	ProgressDialog _oProgressDialog_patientdetails;
	Intent _oIntent;
	SlidingDrawer _oSlidingDrawer;
	/**
	 * This field stays null until the worker's reply is stored. Its null or non-null value is what
	 * sends generateOutput into either the fetch branch or the parse-and-render branch.
	 */
	String _oDecodedtext;
	/**
	 * Only doInBackground of this object is called, directly from a plain Thread, so the call runs
	 * in that thread and blocks it until it returns the reply string.
	 */
	ServiceCall asyncTask = new ServiceCall();
	TextView hodo_name, hodo_card_no;
	ImageView hodo_profile_img;
	int Height;
	Bitmap _oBitmap;
	Point _oPoint;
	/**
	 * Bdata holds the "decodedtext" extra, normalised to "" when absent. Only an empty value leads
	 * to the fetch and render path in generateOutput.
	 */
	String Bdata="";
	String strHospitalName;
	String strPhysicianName;
	int width;
    int height;
    private static final String TAG = "com.alteto.";
	Bitmap bmp;
	String CCD_Name;
	String CCD_Date;
	URL url;	
	URL _oURL;
    Display display;
    Display _display;
    /**
     * Each group of lists below is filled from one parent tag of the reply. The render loops read
     * entry i of every list in a group as parts of the same record, so the lists must stay the
     * same length and in the same order.
     */
    ArrayList<String> _arrayOED_Content = new ArrayList<String>();
    ArrayList<String> _arrayOED_ID_PK = new ArrayList<String>();
    ArrayList<String> _arrayOED_EnteredDate = new ArrayList<String>();
	ArrayList<String> _arrayPresentIllnessName = new ArrayList<String>();
	ArrayList<String> _arrayPresentIllnessDate = new ArrayList<String>();
	ArrayList<String> _arrayPresentIllnessIDPK = new ArrayList<String>();
	
	ArrayList<String> _arrayActiveProblemsIDPK = new ArrayList<String>();
	ArrayList<String> _arrayActiveProblemsDate = new ArrayList<String>();
	ArrayList<String> _arrayActiveProblemsDateText = new ArrayList<String>();
	ArrayList<String> _arrayActiveProblemsName = new ArrayList<String>();
	
	ArrayList<String> _arrayVitalsHour = new ArrayList<String>();
	ArrayList<String> _arrayVitalsDate = new ArrayList<String>();
	ArrayList<String> _arrayVitalsMinute = new ArrayList<String>();
	ArrayList<String> _arrayVitalsSession = new ArrayList<String>();
	ArrayList<String> _arrayVitalsIDPK = new ArrayList<String>();
	
	ArrayList<String> _arrayPrescriptionIDPK = new ArrayList<String>();
	ArrayList<String> _arrayPrescriptionName = new ArrayList<String>();
	ArrayList<String> _arrayPrescriptionDate = new ArrayList<String>();
	ArrayList<String> _arrayPrescriptionDateText = new ArrayList<String>();
	
	ArrayList<String> _arraySymptomsName = new ArrayList<String>();
	ArrayList<String> _arraySymptomsDate = new ArrayList<String>();
	
	ArrayList<String> _arrayLabRecordDate = new ArrayList<String>();
	ArrayList<String> _arrayLabRecordName = new ArrayList<String>();
	ArrayList<String> _arrayLabRecordIDPK = new ArrayList<String>();
	
	ArrayList<String> _arrayRadiologyDate = new ArrayList<String>();
	ArrayList<String> _arrayRadiologyName = new ArrayList<String>();
	ArrayList<String> _arrayRadiologyIDPK = new ArrayList<String>();
	ArrayList<String> _arrayRadiologyResult = new ArrayList<String>();

	/**
	 * Only entry 0 of each of these three patient lists is shown on the card.
	 */
	ArrayList<String> hodo_profile_img_array = new ArrayList<String>();
	ArrayList<String> hodo_name_array = new ArrayList<String>();
	ArrayList<String> hodo_card_no_array = new ArrayList<String>();
	
	ImageView _btnEmail, _btnSMS, _btnOkEmail, _btnOkSms, _oDevicetoDevice;
	EditText _edtEmail, _edtPhonenumber;
	
	PopupWindow _oPopWindowEmail, _oPopWindowSMS, _oPopWindowBluetooth;
	View _oPopUpEmail, _oPopUpSMS, _oPopUpBluetooth;
	int _popupwndWidth, _popupwndHeight;
	  
	ListView _olistDevicesFound;
	TextView txtChiefComplaint, txtSymptoms, txtHPI, txtProblems, txtVitals, txtPrescription, txtLabrecords, txtradiology; 
	
	ArrayAdapter<BluetoothDevice> adapterDeviceList;
	ArrayAdapter<String> adapterDeviceNameList;
	ArrayList<BluetoothDevice> arrayDeviceList = new ArrayList<BluetoothDevice>();
	ArrayList<String> arrayDeviceNameList = new ArrayList<String>();
	
	View hpiView, problemsView, labrecordView, radiologyView, vitalsView, prescriptionView, symptomsView;
	LinearLayout cc_hosp_layout,cc_phys_layout;
	/**
	 * Created in onCreate, this loader is used only for the patient profile image. Result and
	 * document images go through UrlImageViewHelper instead.
	 */
	private ImageLoader imgLoader;
	
	TextView cc_hospname, cc_physname, headg_chiefcomplaint, _txtChiefcomplaint, _txtChiefcomplaintDate,_txtPatientNameCC,_txtPatientIDCC,
	_txtPatientAgeCC,_txtPatientGenderCC;
	/**
	 * validity_layout is looked up only when the theProvider string resource is not "paramount",
	 * so it stays null in that build.
	 */
	LinearLayout validity_layout;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emr_details_view_new_activity);
		imgLoader = new ImageLoader(this);
		// This cast needs the application object to be MyHoDoApp. The screen hit is sent once per
		// onCreate, which means again after each recreation, such as a rotation.
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
    	t.setScreenName(EMRDetailsViewActivity.class.getName());
    	t.send(new HitBuilders.AppViewBuilder().build());
		// getExtras() is dereferenced without a check, so the launching intent must carry an
		// extras bundle. Missing keys just yield null strings.
		_oStateID = getIntent().getExtras().getString("StateID");
		_oChiefComplaintName = getIntent().getExtras().getString("chiefcomplaint_name");
		_oChiefComplaintDate = getIntent().getExtras().getString("chiefcomplaint_date");
		
		// getString does not throw for a missing key, so after this block update is either the
		// extra's value or null.
		try{
		update = getIntent().getExtras().getString("update");
		}catch(Exception e){
			
		}

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The title is "C/o " followed by the chief complaint name taken from the extra. For
		// example, "Fever" gives "C/o Fever". A missing extra shows "C/o null".
		actionBar.setTitle("C/o "+_oChiefComplaintName);
		Utils.setIcon(actionBar,this);		
		// This policy lifts StrictMode's checks for the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The dialog is built with the activity as context, because it needs an activity window to
		// show in.
		_oProgressDialog_patientdetails = new ProgressDialog(EMRDetailsViewActivity.this);
		_oProgressDialog_patientdetails.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_patientdetails.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_patientdetails.onBackPressed();
		// The spinner is shown before the delayed call is posted, so it covers both the 500 ms
		// wait and the whole network fetch.
		_oProgressDialog_patientdetails.show();
		Handler handler = new Handler();
		// The Handler is created on the main thread, so generateOutput also runs there, after 500
		// ms. The delay gives the spinner shown above a chance to appear before the work starts.
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){		
				generateOutput();				
			}
		}, 500);
	}
			
	/**
	 * This method reads session values from shared preferences and rebuilds each section. When
	 * the record is needed and not yet fetched, it fetches it on a worker thread and returns; it
	 * then runs again on the main thread with the reply. Otherwise it ends by dismissing the
	 * progress dialog.
	 */
	public void generateOutput(){				
	// Session values are read again on each pass, so the fetch pass and the render pass can each
	// see values saved in between.
	_oAuthenticationKey = Utils.getSharedPeference(EMRDetailsViewActivity.this, "AuthenticationKey");
	_oImage = Utils.getSharedPeference(EMRDetailsViewActivity.this, "PatientImage");
	_oHodoID = Utils.getSharedPeference(EMRDetailsViewActivity.this, "HodoID");
	_oTitle = Utils.getSharedPeference(EMRDetailsViewActivity.this, "Title");
	_oFirstName = Utils.getSharedPeference(EMRDetailsViewActivity.this, "FirstName");
	_oLastName = Utils.getSharedPeference(EMRDetailsViewActivity.this, "LastName");
	_oAge = Utils.getSharedPeference(EMRDetailsViewActivity.this, "Age");
	_oSex = Utils.getSharedPeference(EMRDetailsViewActivity.this, "Sex");
	
	
	// These views come from the layout set in onCreate. They are looked up again on each pass, and
	// that costs only a tree search.
	cc_physname = (TextView)findViewById(R.id.cc_physname);
	cc_hospname = (TextView)findViewById(R.id.cc_hospname);
	cc_hosp_layout = (LinearLayout) findViewById(R.id.cc_hosp_layout);
	cc_phys_layout = (LinearLayout) findViewById(R.id.cc_phys_layout);	
	headg_chiefcomplaint = (TextView)findViewById(R.id.headg_chiefcomplaint);
	_txtChiefcomplaint = (TextView)findViewById(R.id.cc_textname);
	_txtChiefcomplaintDate = (TextView)findViewById(R.id.cc_textdate);
	// The section heading changes only when the inst_category string resource is exactly "Labs".
	// Any other value keeps the layout's own heading.
	if(getString(R.string.inst_category).equals("Labs")) headg_chiefcomplaint.setText("LAB REQUESTS");
	if(!getString(R.string.theProvider).equals("paramount")) validity_layout = (LinearLayout)findViewById(R.id.validity_layout);
	// The chief complaint name and date from the intent are shown first. On the render pass they
	// are replaced by CCD_Name and CCD_Date from the reply.
	_txtChiefcomplaint.setText(_oChiefComplaintName); 
	_txtChiefcomplaintDate.setText(_oChiefComplaintDate); 
	
		try {
			try {
				Bdata = getIntent().getExtras().getString("decodedtext");
			} catch (Exception e) {
				Bdata = "";
			}
			// A missing key gives null, and turning it into "" lets the equals check below run
			// without a null test.
			if (Bdata == null)
				Bdata = "";
			// the record is only fetched and shown when no decoded text was handed over
			if (Bdata.equals("")) {
				// The request asks for RequestID 3420 for the given StateID and carries the
				// session key as an attribute. The attribute values are single-quoted, so
				// htmlEncode must escape quotes, ampersands and angle brackets; for example, a key
				// containing ' is sent as &#39;. String.valueOf turns a null key into the text
				// "null" rather than throwing.
				_oSoap = "<?xml version=\"1.0\"?>";
				_oSoap += "<Request RequestID=\"3420\" AuthenticationKey='" + TextUtils.htmlEncode(String.valueOf(_oAuthenticationKey)) + "'>";
				_oSoap += "<Params>";
				_oSoap += "<EMRDetailed StateID ='" + TextUtils.htmlEncode(String.valueOf(_oStateID)) + "' />";
				_oSoap += "</Params>";
				_oSoap += "</Request>";
				// The endpoint comes from the URL_HODO string resource, so each build flavour can
				// point to its own server.
				_oPostURL = getString(R.string.URL_HODO);
				// On the first pass the field is null and the fetch starts. On the second pass it
				// holds the reply, so this block is skipped and parsing begins.
				if (_oDecodedtext == null) {
					// The blocking call runs off the main thread, and the spinner stays
					// interactive while it waits.
					new Thread(new Runnable() {
						public void run() {
							final String reply = asyncTask.doInBackground(_oSoap, _oPostURL);
							// The reply is handed back to the main thread, because generateOutput
							// changes views and those may only be touched there.
							runOnUiThread(new Runnable() {
								public void run() {
									// If the activity was destroyed during the fetch, the reply is
									// dropped and nothing is inflated into dead views.
									if (isDestroyed()) return;
									// The reply is stored before the re-entry so that the next
									// pass sees a non-null value and takes the render branch.
									_oDecodedtext = reply;
									generateOutput();
								}
							});
						}
					}).start();
					// The method returns here without dismissing the dialog, so the spinner stays
					// up until the render pass finishes.
					return;
				}
				Log.i(TAG, "the response for 3420 =" + _oDecodedtext);
			
			try {
				// The physician and hospital names are read from ChiefComplaintsData. Both are
				// compared with "" further down, which decides whether their rows are shown.
				strPhysicianName = Utils.xmlParse(_oDecodedtext,"ChiefComplaintsData","Physician_Name");
				strHospitalName = Utils.xmlParse(_oDecodedtext,"ChiefComplaintsData","HospitalName");
				CCD_Name = Utils.xmlParse(_oDecodedtext, "ChiefComplaintsData","CCD_Name");
				CCD_Date = Utils.xmlParse(_oDecodedtext, "ChiefComplaintsData","CCD_Date");
				 // The server's chief complaint name and date replace the values passed in through
				 // the intent.
				 _txtChiefcomplaint.setText(CCD_Name); 
					_txtChiefcomplaintDate.setText(CCD_Date);
				
				responseID = Utils.xmlParse(_oDecodedtext, "Responses", "Id");
				// Patient card fields come from PatientData, and only entry 0 of each list is used
				// when the card is filled.
				hodo_profile_img_array = Utils.getText(_oDecodedtext, "PatientData","PM_ProfileImage");
				hodo_name_array = Utils.getText(_oDecodedtext, "PatientData","FirstName");
				hodo_card_no_array = Utils.getText(_oDecodedtext, "PatientData","HODO_ID");		
				// Date tags go through Utils.getDate and plain tags through Utils.getText. The HPI
				// loop below uses the date list's size as its bound and indexes the name list by
				// the same position.
				_arrayPresentIllnessName = Utils.getText(_oDecodedtext,"PresentIllnessData","HPID_PresentIllness");
				_arrayPresentIllnessDate = Utils.getDate(_oDecodedtext, "PresentIllnessData","HPID_VisitDate");
				_arrayPresentIllnessIDPK = Utils.getText(_oDecodedtext,"PresentIllnessData", "HPID_ID_PK");
				
				_arrayOED_ID_PK = Utils.getText(_oDecodedtext,"ExaminationDetails", "OED_ID_PK");
				_arrayOED_Content = Utils.getText(_oDecodedtext,"ExaminationDetails", "OED_Content");
				_arrayOED_EnteredDate = Utils.getText(_oDecodedtext,"ExaminationDetails", "OED_EnteredDate");
				
				_arrayActiveProblemsDate = Utils.getDate(_oDecodedtext,"ActiveProblemData", "PPM_OnSetDate");
				_arrayActiveProblemsName = Utils.getText(_oDecodedtext,	"ActiveProblemData", "PPM_DiagnosisName");
				_arrayActiveProblemsDateText = Utils.getText(_oDecodedtext,"ActiveProblemData", "PPM_OnSetDateText");
				_arrayActiveProblemsIDPK = Utils.getText(_oDecodedtext,"ActiveProblemData", "PPM_ID_PK");
				
				_arrayVitalsDate = Utils.getDate(_oDecodedtext,"PatientVitalSignData", "PVM_Date");
				_arrayVitalsHour = Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_Hour");
				_arrayVitalsMinute = Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_Minute");
				_arrayVitalsSession = Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_Am_Pm");
				_arrayVitalsIDPK = Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_ID_PK");
				// These vital-sign lists are locals used only by the vitals loop. Entry i of each
				// one belongs to the vitals card built for _arrayVitalsDate entry i.
				ArrayList<String> PVM_Height = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_Height");
				ArrayList<String> PVM_HeightUnit = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_HeightUnit");
				ArrayList<String> PVM_Weight = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_Weight");
				ArrayList<String> PVM_WeightUnit = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_WeightUnit");
				ArrayList<String> PVM_BSA = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_BSA");
				ArrayList<String> PVM_BMI = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_BMI");
				ArrayList<String> PVM_TemperatureValue = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_TemperatureValue");
				ArrayList<String> PVM_TemperatureUnit = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_TemperatureUnit");
				ArrayList<String> PVM_PressureDiastolic = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_PressureDiastolic");
				ArrayList<String> PVM_RespirationRate = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_RespirationRate");
				ArrayList<String> PVM_O2Saturation = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_O2Saturation");
				ArrayList<String> PVM_FIO2 = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_FIO2");
				ArrayList<String> PVM_BloodGlucoseUnit = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_BloodGlucoseUnit");
				ArrayList<String> PVM_BloodGlucoseMethod = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_BloodGlucoseMethod");
				ArrayList<String> PVM_RespirationQuality = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_RespirationQuality");
				ArrayList<String> PVM_BloodGlucose = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_BloodGlucose");
				ArrayList<String> PVM_BloodGlucoseMethod_Fk = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_BloodGlucoseMethod_Fk");				
				ArrayList<String> PVM_HeartRate = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_HeartRate");
				ArrayList<String> PVM_HeartRateLocation = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_HeartRateLocation");
				ArrayList<String> PVM_HeartRateQuality = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_HeartRateQuality");
				ArrayList<String> PVM_PressureSystolic = 	Utils.getText(_oDecodedtext,	"PatientVitalSignData", "PVM_PressureSystolic");
				
				
				_arrayPrescriptionName = Utils.getText(_oDecodedtext,"MedicationData", "PNRM_DrugName");
				_arrayPrescriptionDate = Utils.getDate(_oDecodedtext,"MedicationData", "PNRM_Writtendate");
				_arrayPrescriptionDateText = Utils.getDate(_oDecodedtext,"MedicationData", "PNRM_WrittendateText");
				_arrayPrescriptionIDPK = Utils.getDate(_oDecodedtext,"MedicationData", "PNRM_ID_PK");
				// This local list of drug names, not _arrayPrescriptionName, decides whether the
				// prescription section is shown and how many rows it gets. It is indexed together
				// with the dose, unit and frequency lists.
				ArrayList<String> PNRM_DrugName = Utils.getText(_oDecodedtext,"MedicationData", "PNRM_DrugName");
				ArrayList<String> PNRM_Dose = Utils.getText(_oDecodedtext,	"MedicationData", "PNRM_Dose");
				ArrayList<String> PNRM_DoseUnit = Utils.getText(_oDecodedtext,	"MedicationData", "PNRM_DoseUnit");
				ArrayList<String> PNRM_Freq = Utils.getText(_oDecodedtext,	"MedicationData", "PNRM_Freq");			
				
				_arraySymptomsName = Utils.getText(_oDecodedtext,"PatientSymptomsData","ISL_Name");
				_arraySymptomsDate = Utils.getDate(_oDecodedtext,"PatientSymptomsData","PSD_EnteredDate");
				
				_arrayLabRecordDate = Utils.getDate(_oDecodedtext,"PatientLabResultData","PLRM_EnteredDate");
				_arrayLabRecordName = Utils.getText(_oDecodedtext,"PatientLabResultData","GPL_Name");
				_arrayLabRecordIDPK = Utils.getText(_oDecodedtext,"PatientLabResultData","PLRM_ID_PK");
				
				// Lab request rows can repeat a PPRM_ID_PK. Results are joined to a request
				// through PLRM_ProcedureRequestID_FK, and images through the PPRM_ID_PK in
				// PatientLabImageResult.
				ArrayList<String> lab_req_PPRM_ID_PK = Utils.getText(_oDecodedtext,"PatientLabReqData","PPRM_ID_PK");
				ArrayList<String> lab_req_PPRM_Card_FK = Utils.getText(_oDecodedtext,"PatientLabReqData","PPRM_Card_FK");
				ArrayList<String> lab_req_PPRM_PatientStateID = Utils.getText(_oDecodedtext,"PatientLabReqData","PPRM_PatientStateID");
				ArrayList<String> lab_req_GPL_Name = Utils.getText(_oDecodedtext,"PatientLabReqData","GPL_Name");
				ArrayList<String> lab_req_PPRM_RenderedDate = Utils.getText(_oDecodedtext,"PatientLabReqData","PPRM_RenderedDate");
				ArrayList<String> lab_req_PPRM_RenderedDateText = Utils.getText(_oDecodedtext,"PatientLabReqData","PPRM_RenderedDateText");
				ArrayList<String> lab_req_PPRM_Comments = Utils.getText(_oDecodedtext,"PatientLabReqData","PPRM_Comments");
				
				// This key links each lab result row to the PPRM_ID_PK of its request. A result
				// whose key matches no request is never shown.
				ArrayList<String> PLRM_ProcedureRequestID_FK = Utils.getText(_oDecodedtext,"PatientLabResultData","PLRM_ProcedureRequestID_FK");
				
				ArrayList<String> PLRM_Parameter = Utils.getText(_oDecodedtext,"PatientLabResultData","PLRM_Parameter");
				ArrayList<String> PLRM_ResultValue = Utils.getText(_oDecodedtext,"PatientLabResultData","PLRM_ResultValue");
				ArrayList<String> PD_NormalRange = Utils.getText(_oDecodedtext,"PatientLabResultData","PD_NormalRange");
				ArrayList<String> PLRM_ResultUnitText = Utils.getText(_oDecodedtext,"PatientLabResultData","PLRM_ResultUnitText");
				ArrayList<String> PLRM_Comment = Utils.getText(_oDecodedtext,"PatientLabResultData","PLRM_Comment");
				
				// These two lists are paired by index: image path i belongs to the request whose
				// ID is entry i of lab_image_PPRM_ID_PK.
				ArrayList<String> lab_PPRID_ImagePath = Utils.getText(_oDecodedtext,"PatientLabImageResult","RID_ImagePath");
				ArrayList<String> lab_image_PPRM_ID_PK = Utils.getText(_oDecodedtext,"PatientLabImageResult","PPRM_ID_PK");
				
				// Radiology images are paired by index with their procedure request key. That key
				// is matched against the RISResult rows' own PRRM_ProcedureRequestID_FK list, read
				// a few lines below.
				ArrayList<String> PPRID_ImagePath = Utils.getText(_oDecodedtext,"RISImageResult","PPRID_ImagePath");
				ArrayList<String> PRRM_ProcedureRequestID_FK = Utils.getText(_oDecodedtext,"RISImageResult","PRRM_ProcedureRequestID_FK");
				
				
				_arrayRadiologyDate = Utils.getDate(_oDecodedtext,"RISResult",	"PRRM_EnteredDate");
				_arrayRadiologyName = Utils.getText(_oDecodedtext,"RISResult",	"GPL_Name");
				_arrayRadiologyIDPK = Utils.getText(_oDecodedtext,"RISResult",	"PRRM_ID_PK");
				_arrayRadiologyResult = Utils.getText(_oDecodedtext,"RISResult","ImpressionNote");
				ArrayList<String> PPRM_Comments = Utils.getText(_oDecodedtext,"RISResult","PPRM_Comments");
				ArrayList<String> sPRRM_ProcedureRequestID_FK = Utils.getText(_oDecodedtext,"RISResult","PRRM_ProcedureRequestID_FK");
				
				// Each document is one card keyed by DD_ID_PK. Its images are the PatientDocImage
				// rows whose DID_Document_FK equals that key.
				ArrayList<String> DD_Patient_FK = Utils.getText(_oDecodedtext,"PatientDocs","DD_Patient_FK");
				ArrayList<String> DD_Title = Utils.getText(_oDecodedtext,"PatientDocs","DD_Title");
				ArrayList<String> DD_ID_PK = Utils.getText(_oDecodedtext,"PatientDocs","DD_ID_PK");
				ArrayList<String> DD_Description = Utils.getText(_oDecodedtext,"PatientDocs","DD_Description");
				ArrayList<String> DD_Date = Utils.getText(_oDecodedtext,"PatientDocs","DD_Date");
				ArrayList<String> DD_DateFormat = Utils.getText(_oDecodedtext,"PatientDocs","DD_DateFormat");
				ArrayList<String> DD_StateID_FK = Utils.getText(_oDecodedtext,"PatientDocs","DD_StateID_FK");
				ArrayList<String> DD_Active = Utils.getText(_oDecodedtext,"PatientDocs","DD_Active");
				
				ArrayList<String> DID_Document_FK = Utils.getText(_oDecodedtext,"PatientDocImage","DID_Document_FK");
				ArrayList<String> DID_Url = Utils.getText(_oDecodedtext,"PatientDocImage","DID_Url");
				ArrayList<String> DID_ID_PK = Utils.getText(_oDecodedtext,"PatientDocImage","DID_ID_PK");
				 
				//patient paid payment.
				ArrayList<String> BD_Paid_Status = Utils.getText(_oDecodedtext,"PatientLabReqData","BD_Paid_Status");
				
				// This second status list from the result rows is only logged. The lab section's
				// paid check uses only BD_Paid_Status from the request rows.
				ArrayList<String> lab_result_BD_Paid_Status = Utils.getText(_oDecodedtext,"PatientLabResultData","BD_Paid_Status");
				
				Log.i(TAG,"BD_Paid_Status is "+BD_Paid_Status);
				Log.i(TAG,"BD_Paid_Status2 is "+lab_result_BD_Paid_Status);
								
				 Log.i(TAG,"the string size of GPL name = " + String.valueOf(lab_req_GPL_Name.size()));
				 Log.i(TAG,"the string size of BD_Paid_Status = " + String.valueOf(BD_Paid_Status.size()));
				 
				
				// no physician name case.
				 
				if(!strPhysicianName.equals(""))
				{
				cc_physname.setText("Identified by Dr."+strPhysicianName);
				}else
				{
					cc_phys_layout.setVisibility(View.GONE);
				}
				
				// no hospital name case
				
				if(!strHospitalName.equals(""))
				{
					cc_hospname.setText(strHospitalName);
				}else
				{
					cc_hosp_layout.setVisibility(View.GONE);
				}
				
				//hodo name and details
				
				if(hodo_name_array != null && hodo_name_array.size() > 0) {
					hodo_name = (TextView) findViewById(R.id.hodo_name);
					hodo_card_no = (TextView) findViewById(R.id.hodo_card_no);
					hodo_profile_img = (ImageView) findViewById(R.id.hodo_profile_img);
					
					hodo_name.setText(hodo_name_array.get(0));
					hodo_card_no.setText(hodo_card_no_array.get(0));
					
					// A failed profile image load is swallowed here, so the rest of the record
					// still renders.
					try {
					if(!hodo_profile_img_array.get(0).equals("")){
						imgLoader.DisplayImage(hodo_profile_img_array.get(0), hodo_profile_img);
					}
					} catch(Exception e){
					}
				}	
				// symptom data
			
				ArrayList<String> _arraySymptomsData = new ArrayList<String>();		
				int _oSymptomsLenght = _arraySymptomsDate.size();
				for (int i = 0; i < _oSymptomsLenght; i++) {					
					_arraySymptomsData.add(_arraySymptomsName.get(i)+"\t On \t"+_arraySymptomsDate.get(i));
				}
				
				LinearLayout _layoutSymptoms = (LinearLayout)findViewById(R.id.home_symptoms_details);
				// An empty symptom list hides the whole symptoms block. The loop below then adds
				// nothing.
				if(_arraySymptomsName.size() == 0){
					_layoutSymptoms.setVisibility(View.GONE);
				}
				
				LinearLayout  symptom_layout = (LinearLayout)findViewById(R.id.symptom_layout); 
				// The rows are cleared before they are added, so running the render pass again
				// never stacks duplicate rows. The same pattern is used for each section below.
				symptom_layout.removeAllViews();
				
				for(int i=0; i < _arraySymptomsName.size(); i++){
					// Passing the parent with attach set to false gives the row the parent's
					// layout params. The row is then attached by hand after its texts are set.
					View symptomlistlayout = getLayoutInflater().inflate(R.layout.emr_symptoms_inflate,symptom_layout,false);
					TextView emr_symptom = (TextView)symptomlistlayout.findViewById(R.id.emr_symptom);
					TextView emr_symptom_date = (TextView)symptomlistlayout.findViewById(R.id.emr_symptom_date);
					emr_symptom.setText(_arraySymptomsName.get(i));
					emr_symptom_date.setText(_arraySymptomsDate.get(i));
					symptom_layout.addView(symptomlistlayout);
				}
				
				
				// HPI data
				LinearLayout hpi_layout = (LinearLayout)findViewById(R.id.hpi_layout);
				hpi_layout.removeAllViews();
				for(int i=0; i < _arrayPresentIllnessDate.size(); i++){
					View hpilistlayout = getLayoutInflater().inflate(R.layout.emr_hpi_inflate,hpi_layout,false);
					TextView emr_hpi = (TextView)hpilistlayout.findViewById(R.id.emr_hpi);
					TextView emr_hpi_date = (TextView)hpilistlayout.findViewById(R.id.emr_hpi_date);
					
					
					// Html.fromHtml renders markup in the illness text, so tags such as <b> show
					// as styling instead of raw text.
					emr_hpi.setText(Html.fromHtml(_arrayPresentIllnessName.get(i)));
					emr_hpi_date.setText(_arrayPresentIllnessDate.get(i));
					hpi_layout.addView(hpilistlayout);
				}
				
				// This section is hidden by the size of the name list, while the loop above is
				// bounded by the date list. Both come from the same PresentIllnessData rows.
				LinearLayout _layoutHPI = (LinearLayout)findViewById(R.id.home_hpi_details);
				if(_arrayPresentIllnessName.size() == 0)
				{
					_layoutHPI.setVisibility(View.GONE);
				}
				
				
				// On Examination
				LinearLayout onexmation_layout = (LinearLayout)findViewById(R.id.onexmation_layout);
				onexmation_layout.removeAllViews();
				// The examination loop is bounded by the ID list and reads the content and entered
				// date at the same index. The date is shown as read with getText, not getDate.
				for(int i=0; i < _arrayOED_ID_PK.size(); i++){
					View onexaminationlistlayout = getLayoutInflater().inflate(R.layout.emr_onexamination_inflate,hpi_layout,false);
					TextView emr_onexaminationcontent = (TextView)onexaminationlistlayout.findViewById(R.id.emr_onexaminationcontent);
					TextView emr_onexaminationcontent_date = (TextView)onexaminationlistlayout.findViewById(R.id.emr_onexaminationcontent_date);
					
					
					emr_onexaminationcontent.setText(_arrayOED_Content.get(i));
					emr_onexaminationcontent_date.setText(_arrayOED_EnteredDate.get(i));
					onexmation_layout.addView(onexaminationlistlayout);
				}
				
				LinearLayout home_onexmation_details_layout = (LinearLayout)findViewById(R.id.home_onexmation_details);
				if(_arrayOED_ID_PK.size() == 0)
				{
					home_onexmation_details_layout.setVisibility(View.GONE);
				}
				
				
				ArrayList<String> _arrayActiveProblemsData = new ArrayList<String>();
				int _oActiveProblemsLenght = _arrayActiveProblemsDate.size();
				for (int i = 0; i < _oActiveProblemsLenght; i++) {
					_arrayActiveProblemsData.add(_arrayActiveProblemsName.get(i)+"\t On \t"+_arrayActiveProblemsDate.get(i)+"\t"+_arrayActiveProblemsDateText.get(i));
				}
				
				
				LinearLayout _layoutActiveProblems = (LinearLayout)findViewById(R.id.home_problems_details);
				// The problems block is hidden when there are no onset dates. Each row shows only
				// the diagnosis name and the onset date, not the onset date text.
				if(_arrayActiveProblemsDate.size() == 0)
				{
					_layoutActiveProblems.setVisibility(View.GONE);
				}
				
				LinearLayout  problems_layout = (LinearLayout)findViewById(R.id.problems_layout);
				problems_layout.removeAllViews();
				for(int i=0; i < _arrayActiveProblemsDate.size(); i++){
					View problemlistlayout = getLayoutInflater().inflate(R.layout.emr_problem_inflate,problems_layout,false);
					TextView emr_problem_name = (TextView)problemlistlayout.findViewById(R.id.emr_problem_name);
					TextView emr_problem_date = (TextView)problemlistlayout.findViewById(R.id.emr_problem_date);
					emr_problem_name.setText(_arrayActiveProblemsName.get(i));
					emr_problem_date.setText(_arrayActiveProblemsDate.get(i));
					problems_layout.addView(problemlistlayout);
				}
				
				// The vitals block is hidden when there are no vital-sign dates. Each date entry
				// becomes one card holding all the readings at that index.
				LinearLayout _layoutVitals = (LinearLayout)findViewById(R.id.home_vitals_details);
				if(_arrayVitalsDate.size() == 0)
				{
					_layoutVitals.setVisibility(View.GONE);
				}
				
				LinearLayout  vitals_layout = (LinearLayout)findViewById(R.id.vitals_layout);
				vitals_layout.removeAllViews();
				for(int i=0; i < _arrayVitalsDate.size(); i++){
					View vitallistlayout = getLayoutInflater().inflate(R.layout.emr_vitals1_inflate,vitals_layout,false);
					TextView datetext = (TextView)vitallistlayout.findViewById(R.id.datetext);
					
					TextView _txtBPSystolic = (TextView)vitallistlayout.findViewById(R.id.bp_systolic_titlev);
					TextView _txtTemperature = (TextView)vitallistlayout.findViewById(R.id.Temp_titlev);
					TextView _txtHeartRate = (TextView)vitallistlayout.findViewById(R.id.Heart_rate_titlev);
					TextView _txtHeight = (TextView)vitallistlayout.findViewById(R.id.height_titlev);
					TextView _txtWeight = (TextView)vitallistlayout.findViewById(R.id.weight_titlev);
					TextView _txtBMI = (TextView)vitallistlayout.findViewById(R.id.BMI_titlev);
					
					// Any missing index or null value inside this block stops filling the card at
					// that point. The fields set so far keep their text, the rest keep the layout
					// defaults, and the card is still added below.
					try {
					// Systolic and diastolic values are joined with a slash and a unit, so "120"
					// and "80" become "120/80mmHg".
					_txtBPSystolic.setText(PVM_PressureSystolic.get(i)+"/"+PVM_PressureDiastolic.get(i)+"mmHg");
					_txtHeartRate.setText(PVM_HeartRate.get(i)+"bpm");
					_txtHeight.setText(PVM_Height.get(i)+""+PVM_HeightUnit.get(i));
					_txtWeight.setText(PVM_Weight.get(i)+""+PVM_WeightUnit.get(i));
					_txtBMI.setText(PVM_BMI.get(i));
					
					
					// The unit defaults to °F and switches to °C only when the unit text contains
					// "Celsius". For example, value "37" with unit "Celsius" shows "37°C", and an
					// unknown unit keeps °F.
					String tempunit = "\u00b0F";
					if(PVM_TemperatureUnit.get(i).contains("Celsius"))
					{
						tempunit = "\u00b0C";
					}else if(PVM_TemperatureUnit.get(i).contains("Fahrenheit"))
					{
						tempunit = "\u00b0F";
					}
					_txtTemperature.setText(PVM_TemperatureValue.get(i)+tempunit);
					
					// The date line reads "date - hour:minute". The AM/PM list is read but not
					// shown here, so "3" and "05" give "3:05" with no session marker.
					datetext.setText(_arrayVitalsDate.get(i)+" - "+_arrayVitalsHour.get(i)+":"+_arrayVitalsMinute.get(i));
					
					} catch(Exception e)
					{
						
					}
					vitals_layout.addView(vitallistlayout);
				}
				
				LinearLayout _layoutLabRecords = (LinearLayout)findViewById(R.id.home_lab_details);
				// The lab block is hidden by the number of lab requests, not by the paid status.
				// When requests exist but are unpaid, the block stays visible and shows the
				// not-paid view.
				if(lab_req_GPL_Name.size() == 0)
				{
					_layoutLabRecords.setVisibility(View.GONE);
				}
				LinearLayout  lab_layout = (LinearLayout)findViewById(R.id.lab_layout);
				lab_layout.removeAllViews();
				// This ID blocks only consecutive repeats of the same request. For example, IDs
				// [5,5,7] give two cards (rows 0 and 2), while [5,7,5] give three.
				String sLastPPRM_ID_PK = "";
				 
				 System.out.println("PatientLabReqData:"+lab_req_GPL_Name.size());
				 
				 // only the status of the last request counts
				 int labPaidStatus = 0;
				 
				 // Each pass overwrites the status, so the outcome depends only on the final
				 // entry. For example, ["10","0"] gives 0 and ["0","10"] gives 10. An empty status
				 // list leaves it at 0, so the not-paid view is shown even when lab requests
				 // exist.
				 for(int labc = 0;labc < BD_Paid_Status.size() ;labc++){
					 String labresult_status = BD_Paid_Status.get(labc);
					 if(labresult_status.equals("10"))
					 {
						 labPaidStatus = 10; 
					 }else
					 {
						 labPaidStatus = 0; 
					 }
				 }
				 
				 // Request cards are built only when the final status is 10. Otherwise lab_layout
				 // gets a single not-paid view in place of all the cards.
				 if(labPaidStatus == 10)
				 {
				 
					 for(int labc=0;labc < lab_req_GPL_Name.size() ;labc++){						
							if(!sLastPPRM_ID_PK.equals(lab_req_PPRM_ID_PK.get(labc))){
								
								View lablistlayout = getLayoutInflater().inflate(R.layout.emr_lab_inflate,lab_layout,false);
								
								TextView emr_lab_test = (TextView)lablistlayout.findViewById(R.id.emr_lab_test);
								TextView emr_lab_test_date = (TextView)lablistlayout.findViewById(R.id.emr_lab_test_date);
								// The card header shows the test name and the rendered date of the
								// first row in a run of the same request ID.
								emr_lab_test.setText(lab_req_GPL_Name.get(labc));
								emr_lab_test_date.setText(lab_req_PPRM_RenderedDate.get(labc));
								
								
					             // setTextSize with no unit uses sp.
					             emr_lab_test_date.setTextSize(12);
					             int addTextColor =  getResources().getColor(R.color.fab_material_blue_grey_500);
					             emr_lab_test_date.setTextColor(addTextColor);
								
								
								TextView _textLabRecords ;
								
								int labresultct;
								// Every result row is checked against each request card, so the
								// work grows with the number of requests times the number of
								// results.
								for(labresultct = 0;labresultct < PLRM_Parameter.size() ;labresultct++){
									System.out.println(("adding LARECORD 3ab "+PLRM_ProcedureRequestID_FK.size())+","+PLRM_Parameter.size());
									
									// Only results whose request key equals this card's PPRM_ID_PK
									// get lines on the card. Other results are left for the card
									// they belong to.
									if(lab_req_PPRM_ID_PK.get(labc).equals(PLRM_ProcedureRequestID_FK.get(labresultct)))
									{
									_textLabRecords = new TextView(getApplicationContext());
									// The result line joins parameter, value and unit. For
									// example, "Hb", "13" and "g/dL" give "Hb : 13 g/dL".
									_textLabRecords.setText(PLRM_Parameter.get(labresultct)+" : "+PLRM_ResultValue.get(labresultct)+" "+PLRM_ResultUnitText.get(labresultct));
									_textLabRecords.setTextSize(12);
									 int addTextColor1 =  getResources().getColor(R.color.black);
							         _textLabRecords.setTextColor(addTextColor1);
									
						            LinearLayout _layoutlinearLabRecords = (LinearLayout)lablistlayout.findViewById(R.id.labRecord_textviews);
									_layoutlinearLabRecords.setOrientation(LinearLayout.VERTICAL);
									_layoutlinearLabRecords.addView(_textLabRecords);
									
									TextView _textLabRecords_normal = new TextView(getApplicationContext());
									// Html.fromHtml decodes entities in the normal range, such as
									// &lt; to <. Joining it into a plain string drops any styling,
									// and the trailing newline adds space after each result.
									_textLabRecords_normal.setText("Normal Value : "+ Html.fromHtml(PD_NormalRange.get(labresultct)) + "" +'\n');
									
									int addTextColorNormal =  getResources().getColor(R.color.button_color_pressed);
									_textLabRecords_normal.setTextColor(addTextColorNormal);
									_textLabRecords_normal.setTextSize(12);
									_layoutlinearLabRecords.addView(_textLabRecords_normal);									
									}
								}
								
								// The ID is recorded only after the card is built. The next row
								// with the same ID is then skipped by the check at the top of the
								// loop.
								sLastPPRM_ID_PK = lab_req_PPRM_ID_PK.get(labc);
								
								int resultImageCount = lab_PPRID_ImagePath.size();
								System.out.println(("adding lab_PPRID_ImagePath 3ab "+resultImageCount));
								LinearLayout lytresultImage = (LinearLayout)lablistlayout.findViewById(R.id.lab_resultimage_lyt); 
								int stresultImage;
								for(stresultImage = 0;stresultImage < resultImageCount ;stresultImage++){
									String sLabextension = "";
									String s_lab_image_PPRM_ID_PK = lab_image_PPRM_ID_PK.get(stresultImage);
									String s_lab_req_PPRM_ID_PK = lab_req_PPRM_ID_PK.get(labc);
									System.out.println(("populate lab image 2:"+stresultImage)+"  :: "+ s_lab_image_PPRM_ID_PK +" "+s_lab_req_PPRM_ID_PK);
									// An image belongs to this card only when its PPRM_ID_PK
									// equals the card's request ID. Every image row is checked for
									// each card.
									boolean bLabResultImage = s_lab_req_PPRM_ID_PK.equals(s_lab_image_PPRM_ID_PK);
									try {
								
									if(bLabResultImage){
										
										final String laburl = lab_PPRID_ImagePath.get(stresultImage);
										// The extension is the text after the last dot.
										// "x/report.PDF" gives "PDF", which lower-cases to "pdf"
										// and selects the PDF icon. A path with no dot yields the
										// whole path.
										String laburlExt = laburl.substring(laburl.lastIndexOf(".") + 1);
										if(laburlExt == null) laburlExt = "";
										if(laburlExt.toLowerCase().equals("pdf")) sLabextension ="pdf.png";
										else if(laburlExt.toLowerCase().equals("docx")) sLabextension ="docx.png";
										else if(laburlExt.toLowerCase().equals("doc")) sLabextension ="docx.png";
										
										System.out.println(("populate lab image 3:"+stresultImage)+" "+ laburl);
										
										// Each thumbnail is a fixed 150 by 150 pixels with a
										// 10-pixel left margin. These sizes are raw pixels, not
										// density-scaled units.
										LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(150, 150);
										lpImage.setMargins(10, 0, 0, 0);
										ImageView _oResultImage = new ImageView(getApplicationContext());
										// The view ID is the loop index, so thumbnails on
										// different cards can share an ID. Nothing here looks them
										// up by that ID.
										_oResultImage.setId(stresultImage);
										_oResultImage.setLayoutParams(lpImage);
						
										// Files with no matching document extension are fetched
										// from the URL as images. PDF files get the bundled pdf
										// icon, and both doc and docx get the docx icon.
										if(sLabextension.equals("")) UrlImageViewHelper.setUrlDrawable(_oResultImage, laburl);
										else if (sLabextension.equals("pdf.png")) _oResultImage.setImageResource((R.drawable.pdf));
										else if (sLabextension.equals("docx.png")) _oResultImage.setImageResource((R.drawable.docx));
										_oResultImage.setAdjustViewBounds(true);
										_oResultImage.setScaleType(ImageView.ScaleType.FIT_XY);
										
										// The tag carries the lower-cased extension and the URL to
										// the click handler. The handler relies on that tag
										// instead of the loop variables.
										Url obj = new Url(); 
										obj.setExt(laburlExt.toLowerCase());
										obj.setUrl(laburl);
										_oResultImage.setTag(obj);
										
										
										_oResultImage.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											

											Url obj =(Url) v.getTag();											
											
											// jpg, jpeg, png and gif open in FullImageActivity
											// with the URL as the "url" extra. Any other
											// extension, PDF included, is handed to ACTION_VIEW so
											// another app can open it.
											if (obj.getExt().equals("jpg") || obj.getExt().equals("jpeg") || obj.getExt().equals("png") || obj.getExt().equals("gif")){
												
												Intent fullScreenIntent = new Intent(v.getContext(),
														FullImageActivity.class);
												fullScreenIntent.putExtra("url", obj.getUrl());
												startActivity(fullScreenIntent);	
											}else{
												Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getUrl()));
												startActivity(browserIntent);
											}
											
										}
										});
										
										lytresultImage.addView(_oResultImage, lpImage);
										}
									} catch (Exception e) {
										runOnUiThread(new Runnable() { 
											public void run() {
												}
										});  
										
									}
								}
									
								// The card got no result line and no image of its own.
								if(((LinearLayout)lablistlayout.findViewById(R.id.labRecord_textviews)).getChildCount() == 0 && lytresultImage.getChildCount() == 0 )
								{
									// no results and no images for this request
									 
									TextView _textLabRecords1 = new TextView(getApplicationContext());
									// This placeholder is added only when the card received no
									// result lines and no images.
									_textLabRecords1.setText("No result entered or uploaded for this test");
									_textLabRecords1.setTextSize(12);
									
						            LinearLayout _layoutlinearLabRecords = (LinearLayout)lablistlayout.findViewById(R.id.labRecord_textviews);
									_layoutlinearLabRecords.setOrientation(LinearLayout.VERTICAL);
									_layoutlinearLabRecords.addView(_textLabRecords1);
									
								}
								lab_layout.addView(lablistlayout);						
								
							}
						}
				 }else
				 {
					 // the payment not completed
					 
					 View lablistlayout = getLayoutInflater().inflate(R.layout.home_notpaid,lab_layout,false);
					 // The not-paid layout is inflated with attach set to false and then added by
					 // hand, so it picks up lab_layout's layout params.
					 lab_layout.addView(lablistlayout);
				 }
				 
				 LinearLayout _layoutDocs = (LinearLayout)findViewById(R.id.home_docs_details);
				 // The documents block is hidden when there are no documents. Each card shows the
				 // title, the description and the DD_DateFormat text rather than the raw DD_Date.
				 if(DD_ID_PK.size() == 0)
				 {
					 _layoutDocs.setVisibility(View.GONE);
				 }				
				 LinearLayout  docs_layout = (LinearLayout)findViewById(R.id.docs_layout);
				 docs_layout.removeAllViews();
				 for(int docloop=0;docloop < DD_ID_PK.size() ;docloop++){
					 View doclistlayout = getLayoutInflater().inflate(R.layout.emr_doc_inflate,docs_layout,false);					
					TextView emr_doc_title = (TextView)doclistlayout.findViewById(R.id.emr_doc_title);
					TextView emr_doc_description = (TextView)doclistlayout.findViewById(R.id.emr_doc_description);
					TextView emr_doc_date = (TextView)doclistlayout.findViewById(R.id.emr_doc_date);
					emr_doc_title.setText(DD_Title.get(docloop));
					emr_doc_description.setText(DD_Description.get(docloop));
					emr_doc_date.setText(DD_DateFormat.get(docloop));				
					
					LinearLayout doc_image_lyt = (LinearLayout)doclistlayout.findViewById(R.id.doc_image_lyt); 
					// For each document, every document image is checked, and those whose
					// DID_Document_FK equals the card's DD_ID_PK are added. The icon choice and
					// click routing are the same as for lab images.
					for(int stresultImage = 0;stresultImage < DID_Url.size() ;stresultImage++){						
						String s_DID_Document_FK = DID_Document_FK.get(stresultImage);
						String s_DD_ID_PK = DD_ID_PK.get(docloop);				
						String sLabextension = "";
						boolean bLabResultImage = s_DID_Document_FK.equals(s_DD_ID_PK);
						try {						
						if(bLabResultImage){							
							final String laburl = DID_Url.get(stresultImage);
							String laburlExt = laburl.substring(laburl.lastIndexOf(".") + 1);
							if(laburlExt == null) laburlExt = "";
							if(laburlExt.toLowerCase().equals("pdf")) sLabextension ="pdf.png";
							else if(laburlExt.toLowerCase().equals("docx")) sLabextension ="docx.png";
							else if(laburlExt.toLowerCase().equals("doc")) sLabextension ="docx.png";														
																			
							LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(150, 150);
							lpImage.setMargins(10, 0, 0, 0);
							ImageView _oResultImage = new ImageView(getApplicationContext());
							_oResultImage.setId(stresultImage);
							_oResultImage.setLayoutParams(lpImage);							
							
			
							if(sLabextension.equals("")) UrlImageViewHelper.setUrlDrawable(_oResultImage, laburl);
							else if (sLabextension.equals("pdf.png")) _oResultImage.setImageResource((R.drawable.pdf));
							else if (sLabextension.equals("docx.png")) _oResultImage.setImageResource((R.drawable.docx));
							_oResultImage.setAdjustViewBounds(true);
							_oResultImage.setScaleType(ImageView.ScaleType.FIT_XY);
						
							
							Url obj = new Url(); 
							obj.setExt(laburlExt.toLowerCase());
							obj.setUrl(laburl);
							_oResultImage.setTag(obj);
							
							
							_oResultImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								

								Url obj =(Url) v.getTag();											
								
								if (obj.getExt().equals("jpg") || obj.getExt().equals("jpeg") || obj.getExt().equals("png") || obj.getExt().equals("gif")){
									
									Intent fullScreenIntent = new Intent(v.getContext(),
											FullImageActivity.class);
									fullScreenIntent.putExtra("url", obj.getUrl());
									startActivity(fullScreenIntent);	
								}else{
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getUrl()));
									startActivity(browserIntent);
								}
								
							}
							});
							
							doc_image_lyt.addView(_oResultImage, lpImage);
							}
						} catch (Exception e) {
							runOnUiThread(new Runnable() { 
								public void run() {
									}
							});  
							
						}												
					} 
					 docs_layout.addView(doclistlayout);						
				 }
				 
				
				LinearLayout _layoutRadiology = (LinearLayout)findViewById(R.id.home_radiology_details);
				
				// The radiology block is hidden when there are no result names. The log lines only
				// record which case was taken.
				if(_arrayRadiologyName.size() == 0)
				{
					Log.i(TAG,"Radiology is NULL");
					_layoutRadiology.setVisibility(View.GONE);
				}else
				{
					Log.i(TAG,"Radiology is not NULL");
				}
				LinearLayout  ris_layout = (LinearLayout)findViewById(R.id.ris_layout);
				ris_layout.removeAllViews();
				for(int i=0; i < _arrayRadiologyName.size(); i++){
					View rislistlayout = getLayoutInflater().inflate(R.layout.emr_ris_inflate,ris_layout,false);
					TextView emr_ris_test = (TextView)rislistlayout.findViewById(R.id.emr_ris_test);
					TextView emr_ris_test_comments = (TextView)rislistlayout.findViewById(R.id.emr_ris_test_comments);
					TextView emr_ris_test_date = (TextView)rislistlayout.findViewById(R.id.emr_ris_test_date);
					TextView radiology_result = (TextView)rislistlayout.findViewById(R.id.radiology_result);
					emr_ris_test_comments.setVisibility(View.GONE);
					
					emr_ris_test.setText(_arrayRadiologyName.get(i));
					emr_ris_test_date.setText(_arrayRadiologyDate.get(i));
					// On Android N and later the flags overload is used with compact mode. Older
					// versions fall back to the single-argument form.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{	
						radiology_result.setText(Html.fromHtml(_arrayRadiologyResult.get(i), Html.FROM_HTML_MODE_COMPACT));		
					}else
					{
						radiology_result.setText(Html.fromHtml(_arrayRadiologyResult.get(i)));		
					}
					if(PPRM_Comments.get(i) != null)
					{	
						emr_ris_test_comments.setText(PPRM_Comments.get(i));
					}else
					{
						emr_ris_test_comments.setVisibility(View.GONE);
					}
										
					int resultImageCount = PPRID_ImagePath.size();					
					LinearLayout lytresultImage = (LinearLayout)rislistlayout.findViewById(R.id.ris_resultimage_lyt); 					
					for(int stresultImage = 0;stresultImage < resultImageCount ;stresultImage++){
						
						String s_PRRM_ProcedureRequestID_FK = PRRM_ProcedureRequestID_FK.get(stresultImage);
						// This RISResult row's request key is compared with each image's key, so
						// one result card can collect several images.
						String s_sPRRM_ProcedureRequestID_FK = sPRRM_ProcedureRequestID_FK.get(i);
						boolean bLabResultImage = s_sPRRM_ProcedureRequestID_FK.equals(s_PRRM_ProcedureRequestID_FK);
						try {
						if(bLabResultImage){
							
							final String laburl = PPRID_ImagePath.get(stresultImage);
							String laburlExt = laburl.substring(laburl.lastIndexOf(".") + 1);
							if(laburlExt == null) laburlExt = "";
							
							LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(150, 150);
							lpImage.setMargins(10, 0, 0, 0);
							ImageView _oResultImage = new ImageView(getApplicationContext());
							_oResultImage.setId(stresultImage);
							_oResultImage.setLayoutParams(lpImage);
							
							// Radiology thumbnails are always loaded from the URL, with no PDF or
							// doc icon. The click handler still routes by extension.
							UrlImageViewHelper.setUrlDrawable(_oResultImage, laburl);
							_oResultImage.setAdjustViewBounds(true);
							_oResultImage.setScaleType(ImageView.ScaleType.FIT_XY);
							
							Url obj = new Url(); 
							obj.setExt(laburlExt.toLowerCase());
							obj.setUrl(laburl);
							_oResultImage.setTag(obj);
							
							
							_oResultImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								

								Url obj =(Url) v.getTag();											
								
								if (obj.getExt().equals("jpg") || obj.getExt().equals("jpeg") || obj.getExt().equals("png") || obj.getExt().equals("gif")){
									
									Intent fullScreenIntent = new Intent(v.getContext(),
											FullImageActivity.class);
									fullScreenIntent.putExtra("url", obj.getUrl());
									startActivity(fullScreenIntent);	
								}else{
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getUrl()));
									startActivity(browserIntent);
								}
								
							}
							});
							
							lytresultImage.addView(_oResultImage, lpImage);
							}
						} catch (Exception e) {
							runOnUiThread(new Runnable() { 
								public void run() {
									}
							});  
							
						}
					} 					
					ris_layout.addView(rislistlayout);
				}
				
				// prescription data
				LinearLayout _layoutPrescritpion = (LinearLayout)findViewById(R.id.home_prescription_details);
				// The prescription block is hidden when there are no drug names. The loop then
				// reads dose, unit and frequency at the same index.
				if(PNRM_DrugName.size() == 0)
				{
					_layoutPrescritpion.setVisibility(View.GONE);
				}
				LinearLayout  prescription_layout = (LinearLayout)findViewById(R.id.prescription_layout);
				prescription_layout.removeAllViews();
				for(int i=0; i < PNRM_DrugName.size(); i++){
					View presclistlayout = getLayoutInflater().inflate(R.layout.emr_prescription_inflate,prescription_layout,false);
					TextView emr_pres_drug_name = (TextView)presclistlayout.findViewById(R.id.emr_pres_drug_name);
					TextView emr_pres_dose = (TextView)presclistlayout.findViewById(R.id.emr_pres_dose);
					TextView emr_pres_unit = (TextView)presclistlayout.findViewById(R.id.emr_pres_unit);
					TextView emr_pres_freq = (TextView)presclistlayout.findViewById(R.id.emr_pres_freq);
					emr_pres_drug_name.setText(PNRM_DrugName.get(i));
					emr_pres_dose.setText(PNRM_Dose.get(i));
					// A dose unit of exactly "Number" is shown as "no(s)". Any other unit text is
					// shown unchanged.
					if(PNRM_DoseUnit.get(i).equals("Number"))
					{
						emr_pres_unit.setText("no(s)");
					}else
					{
						emr_pres_unit.setText(PNRM_DoseUnit.get(i));
					}
					emr_pres_freq.setText(PNRM_Freq.get(i));
					prescription_layout.addView(presclistlayout);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Some of this record could not be shown", Toast.LENGTH_LONG).show();
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This is reached on every path but the one that starts the fetch, because both catch
		// blocks swallow their exceptions.
		_oProgressDialog_patientdetails.dismiss();
	}
	
	/*
	 * Crops the bitmap into a 50x50 circle
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage)
    {	        	
	    // The circle's centre is (24.5, 24.5), that is (50 - 1) / 2 on each axis, and its radius
	    // is min(50, 50) / 2 = 25. The whole source is scaled into the 50 by 50 square before
	    // clipping, so a 200 by 100 source is squeezed and loses its aspect ratio.
	    int targetWidth = 50;
        int targetHeight = 50;
	    
	    Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
				targetHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
        	((float) targetHeight - 1) / 2,
            (Math.min(((float) targetWidth),
            ((float) targetHeight)) / 2),
            Path.Direction.CCW);
 
        canvas.clipPath(path);
        canvas.drawBitmap(scaleBitmapImage,
            new Rect(0, 0, scaleBitmapImage.getWidth(),
            scaleBitmapImage.getHeight()),
            new Rect(0, 0, targetWidth,
            targetHeight), null);
        return targetBitmap;
    }
	
	
	
	/**
	 * The markup is parsed and only the plain text is kept. For example, "<b>Hi</b> &amp; bye"
	 * returns "Hi & bye".
	 */
	public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }
	
	/**
	 * Returning true with no items inflated leaves the options menu empty. Up navigation is still
	 * handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}	
	 
	 /**
	  * The whole XML string is parsed on each call, with entity reference expansion turned off.
	  * The result is null when no element has the tag or when parsing fails, because the exception
	  * is only printed.
	  */
	 public String getID_PK(String data,String tagName,String attributeName){
			String _DataText = null;
			Document doc;
			try {
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    dbFactory.setExpandEntityReferences(false);
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(data)); 
			doc = dBuilder.parse(is);
		     
		     NodeList nodes = doc.getElementsByTagName(tagName);
		     int nodeCount = nodes.getLength();
		     // the attribute of the last matching node wins
		     for(int i=0; i<nodeCount;i++)
		     {
		        Node node=nodes.item(i);
		        // getElementsByTagName returns only elements, so this cast always holds.
		        Element element = (Element)node;
		        // For an element that lacks the attribute, DOM returns "" rather than null. So
		        // with <Row ID="1"/><Row/>, tag Row and attribute ID, the result is "".
		        _DataText = element.getAttribute(attributeName);
		      }	
			} catch (Exception e) {
				e.printStackTrace();
			}			
			 return _DataText;
		 }
	 
	 
	 /**
	  * The toast appears only when neither mobile nor Wi-Fi is connected or connecting and at least
	  * one is disconnected. Nothing is returned.
	  */
	 public void isInternetOn() {
			// get Connectivity Manager object to check connection
			ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// Mobile or Wi-Fi being connected or connecting takes this empty branch. For example,
			// mobile DISCONNECTED with Wi-Fi CONNECTED shows nothing.
			if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
					|| (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING)
					|| (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING)
					|| (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {

			} else if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED)
					|| (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED)) {

				Toast.makeText(
						this,
						" Cannot connect to " + getString(R.string.app_name)
								+ ". Please check your Internet connection",
						Toast.LENGTH_LONG).show();
			}
		}
	 
	 
	 
	    /**
	     * IF NOT EXISTS lets this statement run on each start without failing once the table
	     * exists. feed_id is auto-assigned, and entry_date defaults to the local time at insert.
	     */
	    public static String createEMRFeedTable() {
	    	return "CREATE TABLE IF NOT EXISTS emr_feed(feed_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
	    			"flag smallint null," +
	    			"feed longtext null," +
	    			"display_order smallint null," +
	    			"entry_date datetime DEFAULT (datetime('now','localtime')) null )";
	    }
	    
		//Convert Bitmap to Byte Array
		public byte[] getBytesFromBitmap(Bitmap bitmap) {
			  ByteArrayOutputStream stream = new ByteArrayOutputStream();
			  // JPEG at quality 70 drops any alpha channel and loses detail, so the bytes do not
			  // round-trip to the same bitmap.
			  bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
			  return stream.toByteArray();
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			Intent upIntent = new Intent(this, MainAppActivity.class);
			// shouldUpRecreateTask decides whether a new task with MainAppActivity must be built
			// or whether finishing is enough. Both branches finish this activity.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				// This activity is NOT part of this app's task, so create a
				// new task
				// when navigating up, with a synthesized back stack.
				TaskStackBuilder.from(this)
						.addNextIntent(upIntent)
						.startActivities();
				finish();
			} else {
				// This activity is part of this app's task, so simply
				// finish it.
				finish();
			}
			return true;
		default:
			// Other items are passed to the framework, which returns false for items it does not
			// handle.
			return super.onOptionsItemSelected(item);
		}
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The start report here is paired with the stop report in onStop, so the analytics library
		// can measure time on this screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning true keeps the empty options menu showable each time it is prepared.
        return true;
    }
	 
	 
}
