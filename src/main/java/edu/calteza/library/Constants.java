/*
 * Holds the shared string keys and fixed values the app uses. EDMCUser uses many of them as
 * SharedPreferences keys for credentials, the PIN, the validation flag, student details, the alias
 * and profile fields. Two of the values are sentinels that can be stored in place of a real PIN.
 * The rest are URL prefixes, field names and tags grouped under the push comment, four short codes
 * and a request code.
 */
package edu.calteza.library;

public class Constants {
	
	public static final int REQUEST_CODE_ADD_CALENDAR_EVENTS = 1;

	public static String kLastVisitedURLKey = "lastVisitedURL";
	
	public static String kCommPrefixKey = "communicateWithApp://";
	public static String kTelPrefixKey = "tel:"; 
	public static String kEmailPrefixKey = "mailto:";
	
	/**
	 * These are preference keys. EDMCUser.userIsLoggedIn reports true only when the values under
	 * both keys are non-empty, and destroyUserInfo blanks both.
	 */
	public static String kUsernameKey = "username";
	public static String kPasswordKey = "password"; 
	/**
	 * EDMCUser uses this value only as the preference key for the stored PIN. Changing it would
	 * make getPIN return an empty string for a PIN saved under the old key.
	 */
	public static String kPINkey = "709e58acb65ef4a59dbe454de9d7fd7a6f3d5c31b24d757285c60b850941071d";
	public static String kOldPinArrayKey = "026b11b41f6264ec216cb824c861eee1fa72b5db22835d4f549b5165fce35a7c";
	/**
	 * kOptNoPIN and kNoPINSet are sentinels that may be stored in place of a PIN. isPINSetup
	 * compares against them ignoring case and reports false when either one is stored.
	 */
	public static String kOptNoPIN = "OPT FOR NO PIN";
	public static String kNoPINSet = "NO PIN SET";
	/**
	 * Boolean preference key. isUserValidated reads it with a default of false, and
	 * destroyUserInfo writes false back.
	 */
	public static String kUserValidated = "user validated";
	public static String kFirstName = "firstname";
	public static String kLastName = "lastname";
	public static String kCampusId = "campusid";
	public static String kMobilePhone = "mobilephone";
	public static String kEmail = "email";
	
	//Student Info Keys
	public static String kSIStorageKey = "5b4ed303a8c1b79fb076d5b8fd260eec6008535246c9fd161b33feafb0ef0a99";
	/**
	 * These keys hold the student flags and IDs. destroyUserInfo resets each of them, together
	 * with the single string stored under kSIStorageKey.
	 */
	public static String kSIIsCarsStudent = "IsCarsStudent";
	public static String kSIIsPlusStudent = "IsPlusStudent";
	public static String kSICampusCode = "CampusCode";
	public static String kSIECollegeId = "ECollegeId";
	public static String kSISecondaryECollegeId = "SecondaryECollegeId";
	
	//Push Notification Keys
	public static String kPNAlias = "Alias"; 
	/**
	 * Field names for push data. Only kPNAlias is read or written here, as the preference key used
	 * by setAlias and getAlias.
	 */
	public static String kPNAdclassSchedIdKey = "AdclassSchedId";
	public static String kPNThreadIdKey = "ThreadId";
	public static String kPNTopicIdKey = "TopicId";
	public static String kPNAnnouncementIdKey = "AnnouncementId";
	public static String kPNGradeIDKey = "gradeid";
	public static String kPNCourseIDKey = "courseid";
	public static String kPNResponseIdKey = "responseid";
	public static String kPNContactsIdKey = "contact";
	public static String kPNeCollegeIdKey = "eCollegeCourseId";
	
	
	public static String kPNBlockGradesTag = "blockGrades";
	public static String kPNBlockDiscussionsTag = "blockDiscussions";
	public static String kPNBlockCampusNewsTag = "blockCampusNews";
	public static String kPNBlockAcademicProgressTag = "blockAcademicProgress";
	public static String kPNBlockCourseAnnouncementsTag = "blockCourseAnnouncements";
	public static String kPNBlockTuitionManagementTag = "blockTuitionManagement";
	
	public static final String AIPO = "AIPO";
	public static final String BMC = "BMC";
	public static final String AUO = "AUO";
	public static final String SUO = "SUO";    
	
	public static final String KEY_PAYLOAD_ALERT = "alert";
    public static final String KEY_PUSH_RECEIVED_PAYLOAD = "push_received_payload";
    public static final String KEY_PUSH_RECEIVED_DATE = "push_received_date";
	
	/**
	 * Read with a default of true, so a fresh install counts as a first login until
	 * setfirstTimeLogin(false) has been stored.
	 */
	public static final String kFirstTimeLogin = "FirstTimeLogin";
}
