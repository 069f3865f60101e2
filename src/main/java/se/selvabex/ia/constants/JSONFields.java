/*
 * Collects, as public static final String constants, the keys the app uses for fields in JSON
 * messages, so code that builds a message and code that parses one share a single spelling of each
 * key. The class has no state and no methods. Each constant is set from a string literal, so Java
 * treats it as a compile-time constant and copies its value into every class that uses it; after
 * changing a value, those classes must be recompiled too.
 */
package se.selvabex.ia.constants;

/**
 * Only static fields, so callers refer to members as JSONFields.NAME and never need an instance.
 */
public class JSONFields {
    /**
     * The string value, not the constant's name, is the key that appears in the JSON, and JSON
     * object keys are case-sensitive, so any change to a value's case or spelling changes which
     * field is read or written.
     */
    public static final String USER_ID = "UserId";
    public static final String PASSWORD = "Password";
    public static final String ACTION = "Action";
    public static final String OCCURRENCE = "Occurrence";
    public static final String OCCURRENCE_TYPE_NAME = "OccurrenceTypeName";
    public static final String EMAIL = "Email";
    public static final String NAME = "Name";
    public static final String OCCURRENCE_NAME_DESCRIPTION = "OccurrenceNameDescription";
    public static final String OCCURRENCE_UNIT_ID = "OccurrenceUnitId";
    public static final String CONTACT_PERSON = "ContactPerson";
    public static final String OCCURRENCE_TYPE_ID = "OccurrenceTypeId";
    public static final String EMPLOYMENT_UNIT_ID = "EmploymentUnitId";
    public static final String DATE = "Date";
    public static final String TIME = "Time";
    public static final String POSITION_LAT = "PositionLat";
    public static final String POSITION_LONG = "PositionLong";
    public static final String DESCRIPTION = "Description";
    public static final String ATTACHMENTS = "Attachments";
    public static final String FILENAME = "Filename";
    public static final String CONTENT = "Content";
    public static final String QUESTION_ID = "QuestionId";
    public static final String COMMENT = "Comment";
    /**
     * The key itself is Categories, without the Occurrence prefix that the constant name carries.
     */
    public static final String OCCURRENCE_CATEGORIES = "Categories";
    public static final String CATEGORY_ID = "CategoryId";
    public static final String OCCURRENCE_ID = "OccurenceId";
    public static final String HAS_ACTION = "HasAction";
    public static final String ACTION_OK = "ActionOk";
    /**
     * Holds the same value as ACTION_OK, so either constant reads or writes the same JSON key;
     * changing only one of them would make them point at different keys.
     */
    public static final String HAS_ACTION_OK = "ActionOk";
    public static final String INVOLVEDS_PROPOSAL_OR_ACTION_PERFORMED = "InvolvedsProposalOrActionPerformed";
    public static final String REASON_AND_DIVERGENCE_TYPES = "ReasonAndDivergenceTypes";
    public static final String REASON_ID = "ReasonId";
    public static final String REASON_NAME = "ReasonName";
    public static final String INVOLVEDS_OPINION_ON_THE_CAUSE = "InvolvedsOpinionOnTheCause";
    public static final String COURSE_OF_EVENTS = "CourseOfEvents";
    public static final String INVESTIGATION = "Investigation";
    public static final String HAS_INVESTIGATION = "HasInvestigation";
    public static final String INVESTIGATION_OK = "InvestigationOk";
    public static final String COMPANY_NAME = "CompanyName";
    public static final String FTG_CHECKLIST_ID = "FtgChecklistId";
    public static final String CHECKLIST_NAME = "CheckListName";
    public static final String CATEGORY_TYPE_ID = "CategoryTypeId";
    public static final String CATEGORY = "Category";
    public static final String HAS_ACTIONS = "HasActions";
    public static final String CAMERA_ENABLED_FOR_COMPANY = "CameraEnabledForCompany";
    public static final String MAP_ENABLED_FOR_COMPANY = "MapEnabledForCompany";
    public static final String CHECKLISTS = "Checklists";
    public static final String QUESTION_GROUP = "QuestionGroup";
    public static final String QUESTION_SECTION = "QuestionSection";
    public static final String QUESTION = "Question";
    public static final String QUESTION_INFORMATION = "QuestionInformation";
    /**
     * The key on the wire is OtherParticipants, not Participants.
     */
    public static final String PARTICIPANTS = "OtherParticipants";
    public static final String UPLOAD_SUCCESSFUL = "UploadSuccessful";
    public static final String HAS_SAFETY_OBSERVATION = "HasSafetyObservation";
    public static final String IS_SAFE_BEHAVIOUR = "IsSafeBehaviour";
    public static final String OCCURRENCE_TYPE = "OccurrenceType";
    public static final String HAS_OCCURRENCE = "HasOccurrence";
    public static final String CHECKLIST_OBJECT = "ChecklistObject";
    public static final String CHECKLIST_ITEMS = "ChecklistItems";
    public static final String OK = "Ok";
    public static final String NO = "No";
    public static final String HAS_RISK_ANALYSIS = "HasRiskAnalysis";
    public static final String UNITS = "Units";
    public static final String UNIT_NAME = "UnitName";
    public static final String UNIT_ID = "UnitId";
    public static final String UNIT_ID_PARENT = "UnitIdParent";
    public static final String OCCURRENCE_TYPES = "OccurrenceTypes";
    public static final String EMP_TYPES = "EmploymentTypes";
    /**
     * Maps to EmploymentType, with no Name suffix, while EMP_TYPES and EMP_TYPE_ID spell out the
     * rest of their keys in full.
     */
    public static final String EMP_TYPE_NAME = "EmploymentType";
    public static final String EMP_TYPE_ID = "EmploymentTypeId";
    public static final String MULTIPART_FILENAMES = "MultipartFilenames";
    public static final String USER_ACCOUNTS = "UserAccounts";
    public static final String IS_EMPLOYEE = "IsEmployee";
    public static final String EMPLOYMENT_TYPE_OK = "EmploymentTypeOK";
    public static final String EMPLOYMENT_UNIT_OK = "EmploymentUnitOK";
    /**
     * The key is just Recordable, without a Units prefix.
     */
    public static final String UNITS_RECORDABLE = "Recordable";
}
