/*
 * Gathers the string keys, action-name strings and integer status codes that one side of an
 * integration reads and the other side writes. It is a single class of public static final
 * constants, with no methods and no state that changes. Each member is a compile-time constant, so
 * Java copies its value into the code that uses it. Changing a value here therefore needs every
 * caller rebuilt, and a separately built peer must match the literal text, not the field name.
 * Most string literals repeat their field name. The int codes are mostly grouped in tens by
 * feature, with -1 and 0 at the start.
 */
package com.solnonia.hos_integration.util;

/**
 * Declares no constructor, so the compiler adds a public no-argument one. Nothing needs an
 * instance, since every member is read statically, as in IntegrationPointsGlobals.HOS_SUCCESS.
 */
public class IntegrationPointsGlobals {

    // Result codes
    public static final String RESULT_CODE                      = "RESULT_CODE";
    /**
     * Like most keys here, the literal is the field name itself. Renaming the field in code leaves
     * the key text unchanged, but editing the literal changes what every peer must look up.
     */
    public static final String RESULT_DESC                      = "RESULT_DESC";
    /**
     * Keep this literal different from RESULT_CODE and RESULT_DESC. If all three are stored in one
     * keyed container, two equal texts would make one value replace the other.
     */
    public static final String REQUEST_CODE                     = "REQUEST_CODE";
    /**
     * Every INTENT_* field shares this dotted action prefix. After the prefix comes the field name
     * without INTENT_, so this one ends in SHIPMENT_CHANGED.
     */
    public static final String INTENT_SHIPMENT_CHANGED          = "com.solnonia.intent.action.SHIPMENT_CHANGED";

    /**
     * The credential fields hold only key names. No domain, user id or password value appears
     * anywhere in this class.
     */
    public static final String HOS_DOMAIN                       = "HOS_DOMAIN";
    public static final String HOS_USER_ID                      = "HOS_USER_ID";
    public static final String HOS_PASSWORD                     = "HOS_PASSWORD";
    /**
     * The double underscore is in the literal as well as in the field name. A lookup spelled
     * WVA_ADMIN_PASSWD with a single underscore would not match.
     */
    public static final String WVA_ADMIN__PASSWD                = "WVA_ADMIN__PASSWD";

    // Language
    public static final String HOS_LANGUAGE                     = "HOS_LANGUAGE";
    /**
     * These three are values for the HOS_LANGUAGE key, not keys. They carry no HOS_ prefix, so the
     * stored text is just ENGLISH, CANADA_FRENCH or MEXICO_SPANISH.
     */
    public static final String HOS_LANGUAGE_ENGLISH             = "ENGLISH";
    public static final String HOS_LANGUAGE_CANADA_FRENCH       = "CANADA_FRENCH";
    public static final String HOS_LANGUAGE_MEXICO_SPANISH      = "MEXICO_SPANISH";

    // Trailer change
    public static final String HOS_TRAILER_NAME                 = "HOS_TRAILER_NAME";

    // Vehicle change
    public static final String HOS_VQ_VEHICLE_NAME              = "HOS_VQ_VEHICLE_NAME";
    /**
     * The id and the name have separate key literals, so both can be supplied together without one
     * replacing the other.
     */
    public static final String HOS_SV_VEHICLE_ID                = "HOS_SV_VEHICLE_ID";
    public static final String HOS_SV_VEHICLE_NAME              = "HOS_SV_VEHICLE_NAME";

    // Vehicle update fields
    public static final String HOS_VU_VIN                       = "HOS_VU_VIN";
    /**
     * The HOS_VU_ group lists the same twelve attributes as the HOS_EXTRA_VQ_ group further down,
     * but every literal differs. A value written under one prefix is not found under the other.
     */
    public static final String HOS_VU_VEHICLE_NAME              = "HOS_VU_VEHICLE_NAME";
    public static final String HOS_VU_DEVICE_MAC_ADDRESS        = "HOS_VU_DEVICE_MAC_ADDRESS";
    public static final String HOS_VU_DEVICE_DESCRIPTION        = "HOS_VU_DEVICE_DESCRIPTION";
    public static final String HOS_VU_LICENSE_PLATE             = "HOS_VU_LICENSE_PLATE";
    public static final String HOS_VU_LICENSE_PLATE_STATE       = "HOS_VU_LICENSE_PLATE_STATE";
    public static final String HOS_VU_DEVICE_WIFI_SSID          = "HOS_VU_DEVICE_WIFI_SSID";
    public static final String HOS_VU_DEVICE_WIFI_AP_SSID       = "HOS_VU_DEVICE_WIFI_AP_SSID";
    public static final String HOS_VU_DEVICE_NAME               = "HOS_VU_DEVICE_NAME";
    public static final String HOS_VU_DEVICE_MANUFACTURER       = "HOS_VU_DEVICE_MANUFACTURER";
    public static final String HOS_VU_DEVICE_CONNECTION_TYPE    = "HOS_VU_DEVICE_CONNECTION_TYPE";
    /**
     * The VBUS_DEVICE key closes the VU group. Its counterpart HOS_EXTRA_VQ_VBUS_DEVICE is a
     * different string.
     */
    public static final String HOS_VU_VBUS_DEVICE               = "HOS_VU_VBUS_DEVICE";

    // Shipment List Fields
    public static final String HOS_SHIPMENT_ID                  = "HOS_SHIPMENT_ID";
    /**
     * The id and description keys differ only after HOS_SHIPMENT_, so they can be present at the
     * same time.
     */
    public static final String HOS_SHIPMENT_DESCRIPTION         = "HOS_SHIPMENT_DESCRIPTION";

    // Switch driver fields
    public static final String HOS_SD_DRIVER_EMAIL              = "HOS_SD_DRIVER_EMAIL";
    /**
     * HOS_SD_* fields have no EXTRA_ in their names, while the two HOS_EXTRA_SD_* fields below do.
     * Each literal repeats its own field name, so both spellings must be used exactly as written.
     */
    public static final String HOS_SD_DRIVER_CLIENT_ID          = "HOS_SD_DRIVER_CLIENT_ID";
    public static final String HOS_SD_MAKE_DRIVER               = "HOS_SD_MAKE_DRIVER";
    public static final String HOS_EXTRA_SD_PRIMARY_DRIVER_USERNAME   = "HOS_EXTRA_SD_PRIMARY_DRIVER_USERNAME";
    /**
     * This key is plural, CO_DRIVERS, unlike the singular PRIMARY_DRIVER key above it.
     */
    public static final String HOS_EXTRA_SD_CO_DRIVERS_USERNAME  = "HOS_EXTRA_SD_CO_DRIVERS_USERNAME";

    // Vehicle data fields
    public static final String HOS_EXTRA_VD_LATITUDE            = "HOS_EXTRA_VD_LATITUDE";
    /**
     * Latitude and longitude have separate keys, so a position is split over two entries rather
     * than stored in one.
     */
    public static final String HOS_EXTRA_VD_LONGITUDE           = "HOS_EXTRA_VD_LONGITUDE";
    public static final String HOS_EXTRA_VD_SPEED_KPH           = "HOS_EXTRA_VD_SPEED_KPH";
    public static final String HOS_EXTRA_VD_ODOMETER_KM         = "HOS_EXTRA_VD_ODOMETER_KM";
    public static final String HOS_EXTRA_VD_ENGINE_HOURS        = "HOS_EXTRA_VD_ENGINE_HOURS";
    /**
     * The two IS_ keys sit beside numeric readings in the same group. Their names mark them as
     * flags, but this class does not fix their value types.
     */
    public static final String HOS_EXTRA_VD_IS_IGNITION_ON      = "HOS_EXTRA_VD_IS_IGNITION_ON";
    public static final String HOS_EXTRA_VD_IS_MOVING           = "HOS_EXTRA_VD_IS_MOVING";
    public static final String HOS_EXTRA_VD_VEHICLE_NAME        = "HOS_EXTRA_VD_VEHICLE_NAME";
    public static final String HOS_EXTRA_VD_ENGINE_RPM          = "HOS_EXTRA_VD_ENGINE_RPM";
    /**
     * The field carries the HOS_EXTRA_ prefix, but the literal is only NEXT_VIOLATION_TIME.
     * Matching on text must use that literal, not a spelling built from the field name.
     */
    public static final String HOS_EXTRA_NEXT_VIOLATION_TIME    = "NEXT_VIOLATION_TIME";

    // Vehicle query fields
    public static final String HOS_EXTRA_VQ_DEVICE_CONNECTION_TYPE  = "HOS_EXTRA_VQ_DEVICE_CONNECTION_TYPE";
    /**
     * These match the HOS_VU_ suffixes one for one: connection type, name, manufacturer, MAC
     * address, both SSIDs, description, VIN, vehicle name, plate, plate state and VBUS device.
     * Each VQ literal keeps its HOS_EXTRA_VQ_ prefix.
     */
    public static final String HOS_EXTRA_VQ_DEVICE_NAME             = "HOS_EXTRA_VQ_DEVICE_NAME";
    public static final String HOS_EXTRA_VQ_DEVICE_MANUFACTURER     = "HOS_EXTRA_VQ_DEVICE_MANUFACTURER";
    public static final String HOS_EXTRA_VQ_DEVICE_MAC_ADDRESS      = "HOS_EXTRA_VQ_DEVICE_MAC_ADDRESS";
    public static final String HOS_EXTRA_VQ_DEVICE_WIFI_SSID        = "HOS_EXTRA_VQ_DEVICE_WIFI_SSID";
    public static final String HOS_EXTRA_VQ_DEVICE_WIFI_AP_SSID     = "HOS_EXTRA_VQ_DEVICE_WIFI_AP_SSID";
    public static final String HOS_EXTRA_VQ_DEVICE_DESCRIPTION      = "HOS_EXTRA_VQ_DEVICE_DESCRIPTION";
    public static final String HOS_EXTRA_VQ_VIN                     = "HOS_EXTRA_VQ_VIN";
    public static final String HOS_EXTRA_VQ_VEHICLE_NAME            = "HOS_EXTRA_VQ_VEHICLE_NAME";
    public static final String HOS_EXTRA_VQ_LICENSE_PLATE           = "HOS_EXTRA_VQ_LICENSE_PLATE";
    public static final String HOS_EXTRA_VQ_LICENSE_PLATE_STATE     = "HOS_EXTRA_VQ_LICENSE_PLATE_STATE";
    public static final String HOS_EXTRA_VQ_VBUS_DEVICE             = "HOS_EXTRA_VQ_VBUS_DEVICE";

    // Log Certification
    public static final String HOS_EXTRA_LOG_CERT_TIME          = "HOS_EXTRA_LOG_CERT_TIME";

    // Certified Log
    public static final String HOS_EXTRA_CL_PDF_BYTE_ARRAY      = "HOS_EXTRA_CL_PDF_BYTE_ARRAY";
    /**
     * Sits beside the byte-array key with a different literal, so the two can be supplied
     * together.
     */
    public static final String HOS_EXTRA_CL_PDF_FILE            = "HOS_EXTRA_CL_PDF_FILE";

    //ELD login connection data
    public static final String INTENT_HOS_ELD_LOGIN             = "com.solnonia.intent.action.HOS_ELD_LOGIN";
    /**
     * Logout pairs with the login action above. Both follow the INTENT_HOS_X to HOS_X suffix rule.
     */
    public static final String INTENT_HOS_ELD_LOGOUT            = "com.solnonia.intent.action.HOS_ELD_LOGOUT";
    /**
     * ELD_ keys have no HOS_ prefix in either the field name or the literal.
     */
    public static final String ELD_VEHICLE_NAME                 = "ELD_VEHICLE_NAME";
    public static final String ELD_SHOW_VBUS_PROGRESS_DIALOG    = "ELD_SHOW_VBUS_PROGRESS_DIALOG";


    // Status codes
    public static final int HOS_SUCCESS                                 = -1;
    /**
     * HOS_SUCCESS is -1 and HOS_CANCELED is 0, the same numbers as Android's Activity.RESULT_OK
     * and RESULT_CANCELED. Failures start at 1, so any positive value is some kind of error.
     */
    public static final int HOS_CANCELED                                = 0;
    /**
     * Codes 1 to 6 cover generic and ELD failures. 7 to 9 are not used before the login band
     * begins at 10.
     */
    public static final int HOS_NO_AUTHENTICATED_USER                   = 1;
    public static final int HOS_UNKNOWN_ERROR                           = 2;
    public static final int ELD_ERROR_UNKNOWN_VEHICLE_NAME              = 3;
    public static final int ELD_ERROR_ALREADY_LOGGED_ON                 = 4;
    public static final int ELD_ERROR_NOT_LOGGED_IN                     = 5;
    public static final int ELD_ERROR_LOGIN_FAILED                      = 6;


    // Login Errors
    public static final int HOS_LOGIN_ERROR_ACCOUNT_DETAILS_RETRIEVAL_FAILURE = 10;
    /**
     * Login codes run from 10 to 18 in field order. HOS_LOGIN_ERROR_CANCELED (11) is a different
     * number from HOS_CANCELED (0), so a cancel check must test both if both can occur.
     */
    public static final int HOS_LOGIN_ERROR_CANCELED                    = 11;
    public static final int HOS_LOGIN_ERROR_INVALID_USER_ID_OR_PASSWORD = 12;
    public static final int HOS_LOGIN_ERROR_NO_NETWORK_CONNECTION       = 13;
    public static final int HOS_LOGIN_ERROR_SETTING_UP_ACCOUNT          = 14;
    public static final int HOS_LOGIN_ERROR_TIMEOUT                     = 15;
    public static final int HOS_LOGIN_ERROR_UNKNOWN                     = 16;
    public static final int HOS_LOGIN_ERROR_USER_ALREADY_LOGGED_IN      = 17;
    public static final int HOS_LOGIN_ERROR_USER_ID_AND_DOMAIN_REQUIRED = 18;

    // Shipment and driver history change errors
    public static final int CHANGE_SHIPMENT_ERROR_ADD_FAILED            = 20;
    /**
     * Shipment errors take 20 and 21. The driver-history failure below is 40, skipping past the
     * trailer codes 30 and 31 declared later.
     */
    public static final int CHANGE_SHIPMENT_ERROR_REMOVE_FAILED         = 21;
    public static final int CHANGE_DRIVER_HISTORY_FAILURE               = 40;

    // Trailer change errors
    public static final int TRAILER_CHANGE_ERROR_HOOK_FAILED            = 30;
    /**
     * Trailer failures are 30 for a hook and 31 for a drop. Nothing else uses the 30s.
     */
    public static final int TRAILER_CHANGE_ERROR_DROP_FAILED            = 31;

    // DVIR/Equipment Inspection
    public static final String INTENT_HOS_DVIR                          = "com.solnonia.intent.action.HOS_DVIR";
    /**
     * The DVIR keys name a vehicle and a trailer separately, so one request can carry both.
     */
    public static final String HOS_DVIR_VEHICLE_NAME                    = "HOS_DVIR_VEHICLE_NAME";
    public static final String HOS_DVIR_TRAILER_NAME                    = "HOS_DVIR_TRAILER_NAME";
    public static final String HOS_DVIR_INSPECTOR_TYPE                  = "HOS_DVIR_INSPECTOR_TYPE";
    public static final String HOS_DVIR_TRIP_TYPE                       = "HOS_DVIR_TRIP_TYPE";
    /**
     * The certify message key ends the DVIR key group. Its error codes follow in the 50s.
     */
    public static final String HOS_DVIR_CERTIFY_MESSAGE                 = "HOS_DVIR_CERTIFY_MESSAGE";

    // DVIR/Equipment Inspection errors
    public static final int DVIR_ERROR_EQUIPMENT_NOT_FOUND              = 50; // vehicle/trailer not found
    /**
     * Field order follows numeric order from 50 to 54. The comment on 50 already notes that it
     * covers both vehicle and trailer.
     */
    public static final int DVIR_ERROR_INSPECTION_FAILED                = 51;
    public static final int DVIR_ERROR_INVALID_INSPECTOR_TYPE           = 52;
    public static final int DVIR_ERROR_INVALID_TRIP_TYPE                = 53;
    public static final int DVIR_ERROR_NO_EQUIPMENT_TO_INSPECT          = 54;

    // Vehicle errors
    public static final int VEHICLE_ERROR_INVALID_VIN                   = 60;
    /**
     * Vehicle errors take 60 to 63. An unknown vehicle name has three separate codes in this
     * class: 3 for ELD, 62 here and 72 for WVA. HOS_ERROR_SV_UNKNOWN_VEHICLE adds 91.
     */
    public static final int VEHICLE_ERROR_NOT_A_VEHICLE                 = 61;
    public static final int VEHICLE_ERROR_UNKNOWN_VEHICLE_NAME          = 62;
    public static final int VEHICLE_ERROR_UPDATE_FAILED                 = 63;

    // WVA errors
    public static final int WVA_ERROR_CONNECTION_FAILED                 = 70;
    /**
     * WVA codes run from 70 to 74, one per listed connection failure, including the two Wi-Fi
     * Direct cases.
     */
    public static final int WVA_ERROR_DEVICE_NOT_REACHABLE              = 71;
    public static final int WVA_ERROR_UNKNOWN_VEHICLE_NAME              = 72;
    public static final int WVA_ERROR_WIFI_DIRECT_DISABLED              = 73;
    public static final int WVA_ERROR_WIFI_DIRECT_NOT_SUPPORTED         = 74;

    /**
     * These two CL_ codes, 80 and 81, sit without a heading. The same prefix reappears on the
     * CL_DATE key further down.
     */
    public static final int CL_ERROR_INVALID_DATE                       = 80;
    public static final int CL_ERROR_LOG_NOT_CERTIFIED                  = 81;

    // WVA connection extras
    public static final String INTENT_HOS_WVA_CONNECT                   = "com.solnonia.intent.action.HOS_WVA_CONNECT";
    /**
     * The connect and disconnect actions share the WVA_IP and WVA_VEHICLE_NAME keys listed just
     * below.
     */
    public static final String INTENT_HOS_WVA_DISCONNECT                = "com.solnonia.intent.action.HOS_WVA_DISCONNECT";
    public static final String WVA_IP                                   = "WVA_IP";
    public static final String WVA_VEHICLE_NAME                         = "WVA_VEHICLE_NAME";

    // Equipment List
    public static final String INTENT_HOS_GET_EQUIPMENT_LIST            = "com.solnonia.intent.action.HOS_GET_EQUIPMENT_LIST";
    /**
     * The field name contains EL_, but the literal is HOS_EXTRA_EQUIPMENTS_JSON without it. Code
     * 90 below starts the 90s, and switch vehicle continues them with 91 and 92.
     */
    public static final String HOS_EXTRA_EL_EQUIPMENTS_JSON             = "HOS_EXTRA_EQUIPMENTS_JSON";
    public static final int HOS_ERROR_EL_UNKNOWN_EQUIPMENT_TYPE         = 90;

    // Show EULA Dialog
    public static final String HOS_SHOW_EULA                            = "HOS_SHOW_EULA";
    /**
     * The literal drops the HOS_EXTRA_ prefix and is just DISABLE_LOCKSCREEN, while HOS_SHOW_EULA
     * above keeps its full name.
     */
    public static final String HOS_EXTRA_DISABLE_LOCKSCREEN             = "DISABLE_LOCKSCREEN";

    // Set Driver Profile
    public static final String HOS_EXTRA_DP_DRIVER_ID                   = "HOS_EXTRA_DP_DRIVER_ID";
    /**
     * The driver profile keys all share HOS_EXTRA_DP_ and repeat their field names as literals,
     * from DRIVER_ID to HOME_TERMINAL_TIMEZONE.
     */
    public static final String HOS_EXTRA_DP_FIRST_NAME                  = "HOS_EXTRA_DP_FIRST_NAME";
    public static final String HOS_EXTRA_DP_LAST_NAME                   = "HOS_EXTRA_DP_LAST_NAME";
    public static final String HOS_EXTRA_DP_CARRIER_DOT_NUMBER          = "HOS_EXTRA_DP_CARRIER_DOT_NUMBER";
    public static final String HOS_EXTRA_DP_CARRIER_NAME                = "HOS_EXTRA_DP_CARRIER_NAME";
    public static final String HOS_EXTRA_DP_DRIVING_RULE                = "HOS_EXTRA_DP_DRIVING_RULE";
    public static final String HOS_EXTRA_DP_HOME_TERMINAL_TIMEZONE      = "HOS_EXTRA_DP_HOME_TERMINAL_TIMEZONE";

    // HOS Login
    public static final String INTENT_HOS_LOGIN                         = "com.solnonia.intent.action.HOS_LOGIN";
    /**
     * The plain login action and the _DETAILS action have different suffixes. A listener for one
     * does not catch the other.
     */
    public static final String INTENT_HOS_LOGIN_DETAILS                 = "com.solnonia.intent.action.HOS_LOGIN_DETAILS";
    public static final String HOS_SHOW_LOGIN_FAILED_DIALOG             = "HOS_SHOW_LOGIN_FAILED_DIALOG";

    // Log out
    public static final String INTENT_HOS_LOGOUT                        = "com.solnonia.intent.action.HOS_LOGOUT";
    public static final String INTENT_HOS_LOGOUT_DETAILS                = "com.solnonia.intent.action.HOS_LOGOUT_DETAILS";
    /**
     * The dialog flag key keeps its HOS_ prefix but has no EXTRA_, like
     * HOS_SHOW_LOGIN_FAILED_DIALOG.
     */
    public static final String HOS_SHOW_LOGOUT_DIALOG                   = "HOS_SHOW_LOGOUT_DIALOG";

    // Switch driver
    public static final String INTENT_HOS_SWITCH_DRIVER                 = "com.solnonia.intent.action.HOS_SWITCH_DRIVER";
    /**
     * The switch-driver error code is 100, declared much further down under its own heading.
     */
    public static final String INTENT_HOS_SWITCH_DRIVER_DETAILS         = "com.solnonia.intent.action.HOS_SWITCH_DRIVER_DETAILS";

    // Switch vehicle
    public static final String INTENT_HOS_SWITCH_VEHICLE                = "com.solnonia.intent.action.HOS_SWITCH_VEHICLE";
    /**
     * 91 and 92 follow the equipment-list code 90 directly, so the 90s span two features.
     */
    public static final int HOS_ERROR_SV_UNKNOWN_VEHICLE                = 91;
    public static final int HOS_ERROR_SV_UNABLE_TO_SWITCH_VEHICLE      = 92;

    // Change driver history
    public static final String INTENT_HOS_CHANGE_DRIVER_HISTORY         = "com.solnonia.intent.action.HOS_CHANGE_DRIVER_HISTORY";
    /**
     * The HOS_DHC_ fields map to literals that start with HOS_EVENT_, so none of these five
     * literals contains DHC. For example, HOS_DHC_REASON_CODE holds HOS_EVENT_REASON_CODE.
     */
    public static final String HOS_DHC_EVENT_TYPE                       = "HOS_EVENT_TYPE";
    public static final String HOS_DHC_REASON_CODE                      = "HOS_EVENT_REASON_CODE";
    public static final String HOS_DHC_EVENT_TIME                       = "HOS_EVENT_TIME";
    public static final String HOS_DHC_EVENT_NOTE                       = "HOS_EVENT_NOTE";
    public static final String HOS_DHC_LOCATION                         = "HOS_EVENT_LOCATION";
    /**
     * The HOS_EXTRA_DH_ keys keep their field names as literals. HOS_DHC_EVENT_TIME holds
     * HOS_EVENT_TIME, but HOS_EXTRA_DH_EVENT_TIME holds HOS_EXTRA_DH_EVENT_TIME, so they are two
     * different keys.
     */
    public static final String HOS_EXTRA_DH_USERNAME                    = "HOS_EXTRA_DH_USERNAME";
    public static final String HOS_EXTRA_DH_NOTES                       = "HOS_EXTRA_DH_NOTES";
    public static final String HOS_EXTRA_DH_EVENT_TIME                  = "HOS_EXTRA_DH_EVENT_TIME";
    public static final String HOS_EXTRA_DH_EVENT_TYPE                  = "HOS_EXTRA_DH_EVENT_TYPE";
    public static final String HOS_EXTRA_DH_ODOMETER_KM                 = "HOS_EXTRA_DH_ODOMETER_KM";
    public static final String HOS_EXTRA_DH_VIN                         = "HOS_EXTRA_DH_VIN";
    public static final String HOS_EXTRA_DH_ENGINE_HOURS                = "HOS_EXTRA_DH_ENGINE_HOURS";
    public static final String HOS_EXTRA_DH_DISTANCE_LAST_GPS_KM        = "HOS_EXTRA_DH_DISTANCE_LAST_GPS_KM";

    // Logs certified
    public static final String INTENT_HOS_LOGS_CERTIFIED                = "com.solnonia.intent.action.LOGS_CERTIFIED";
    /**
     * The action just above ends in LOGS_CERTIFIED and drops the HOS_ its field name carries. It
     * is the only INTENT_HOS_ field whose suffix does this.
     */
    public static final String HOS_EXTRA_LOG_DATE                       = "HOS_EXTRA_LOG_DATE";
    /**
     * CL_DATE and HOS_EXTRA_LOG_DATE are separate literals, so a date stored under one is not read
     * through the other.
     */
    public static final String CL_DATE                                  = "CL_DATE";
    public static final String HOS_ACTION_TYPE                          = "HOS_ACTION_TYPE";

    // Log review intent
    public static final String INTENT_HOS_LOG_REVIEW                    = "com.solnonia.intent.action.HOS_LOG_REVIEW";
    public static final String HOS_EXTRA_DV_TITLE                       = "HOS_EXTRA_DV_TITLE";
    public static final String HOS_EXTRA_DV_MESSAGE                     = "HOS_EXTRA_DV_MESSAGE";
    public static final String HOS_EXTRA_DV_USER_NAME                   = "HOS_EXTRA_DV_USER_NAME";
    public static final String HOS_EXTRA_DV_DRIVING_RULE_TYPE           = "HOS_EXTRA_DV_DRIVING_RULE_TYPE";
    /**
     * ICON_LABEL is the one DV key with no DW counterpart. The other five DV suffixes match the DW
     * group below.
     */
    public static final String HOS_EXTRA_DV_ICON_LABEL                  = "HOS_EXTRA_DV_ICON_LABEL";
    public static final String HOS_EXTRA_DV_TIMESTAMP                   = "HOS_EXTRA_DV_TIMESTAMP";

    // Driver warning update
    public static final String INTENT_HOS_DRIVER_WARNING_UPDATE         = "com.solnonia.intent.action.HOS_DRIVER_WARNING_UPDATE";
    /**
     * The DW keys match the DV group except for the missing icon label. Their literals keep DW_,
     * so none of them collides with a DV key.
     */
    public static final String HOS_EXTRA_DW_TITLE                       = "HOS_EXTRA_DW_TITLE";
    public static final String HOS_EXTRA_DW_MESSAGE                     = "HOS_EXTRA_DW_MESSAGE";
    public static final String HOS_EXTRA_DW_USER_NAME                   = "HOS_EXTRA_DW_USER_NAME";
    public static final String HOS_EXTRA_DW_DRIVING_RULE_TYPE           = "HOS_EXTRA_DW_DRIVING_RULE_TYPE";
    public static final String HOS_EXTRA_DW_TIMESTAMP                   = "HOS_EXTRA_DW_TIMESTAMP";

    // Account settings data
    public static final String HOS_EXTRA_ACCOUNT_SETTINGS_JSON          = "HOS_EXTRA_ACCOUNT_SETTINGS_JSON";

    // Vehicle Update
    public static final String INTENT_HOS_VEHICLE_UPDATE                = "com.solnonia.intent.action.HOS_VEHICLE_UPDATE";
    /**
     * This action follows the same INTENT_HOS_X to HOS_X suffix rule as the others.
     */
    public static final String INTENT_HOS_VIEW_LOGS_DIALOG              = "com.solnonia.intent.action.HOS_VIEW_LOGS_DIALOG";

    // Driver violation update
    public static final String INTENT_HOS_DRIVER_VIOLATION_UPDATE       = "com.solnonia.intent.action.HOS_DRIVER_VIOLATION_UPDATE";
    /**
     * The LD keys are an IS_PRIMARY flag and a username, separate from the DS, DH and DW username
     * keys.
     */
    public static final String HOS_EXTRA_LD_IS_PRIMARY                  = "HOS_EXTRA_LD_IS_PRIMARY";
    public static final String HOS_EXTRA_LD_USERNAME                    = "HOS_EXTRA_LD_USERNAME";

    // Driver status update
    public static final String HOS_EXTRA_DS_USERNAME                    = "HOS_EXTRA_DS_USERNAME";
    /**
     * The DS event keys have a subtype beside the type. This is the only group here with
     * EVENT_SUBTYPE.
     */
    public static final String HOS_EXTRA_DS_EVENT_TYPE                  = "HOS_EXTRA_DS_EVENT_TYPE";
    public static final String HOS_EXTRA_DS_EVENT_SUBTYPE               = "HOS_EXTRA_DS_EVENT_SUBTYPE";
    public static final String HOS_EXTRA_DS_EVENT_TIME                  = "HOS_EXTRA_DS_EVENT_TIME";
    public static final String INTENT_HOS_DRIVER_STATUS_UPDATE          = "com.solnonia.intent.action.HOS_DRIVER_STATUS_UPDATE";
    /**
     * The malfunction update action sits with the status keys but has its own suffix,
     * ELD_MALFUNCTION_UPDATE.
     */
    public static final String INTENT_HOS_ELD_MALFUNCTION_UPDATE        = "com.solnonia.intent.action.HOS_ELD_MALFUNCTION_UPDATE";

    /**
     * The literal drops EXTRA_ and the doubled HOS_, so it is just HOS_DUTY_BEGIN.
     */
    public static final String HOS_EXTRA_HOS_DUTY_BEGIN                 = "HOS_DUTY_BEGIN";
    /**
     * HOS_EXTRA_AVAILABLE_SHIFT and HOS_EXTRA_AVAILABLE_DRIVE differ from the DS versions further
     * down, such as HOS_EXTRA_DS_AVAILABLE_SHIFT, because those include DS_.
     */
    public static final String HOS_EXTRA_AVAILABLE_SHIFT                = "HOS_EXTRA_AVAILABLE_SHIFT";
    public static final String HOS_EXTRA_AVAILABLE_DRIVE                = "HOS_EXTRA_AVAILABLE_DRIVE";

    // Driver history update
    public static final String INTENT_HOS_DRIVER_HISTORY_UPDATE         = "com.solnonia.intent.action.HOS_DRIVER_HISTORY_UPDATE";

    // Exception
    public static final String INTENT_HOS_EXCEPTION                     = "com.solnonia.intent.action.HOS_EXCEPTION";

    // Driver status limits and available time
    public static final String HOS_EXTRA_DS_AVAILABLE_DRIVE_UNTIL_BREAK = "HOS_EXTRA_DS_AVAILABLE_DRIVE_UNTIL_BREAK";
    /**
     * Drive, shift and cycle each have a limit key and an available key. Break has a limit key,
     * while its available value is carried by AVAILABLE_DRIVE_UNTIL_BREAK above.
     */
    public static final String HOS_EXTRA_DS_DRIVE_LIMIT                 = "HOS_EXTRA_DS_DRIVE_LIMIT";
    public static final String HOS_EXTRA_DS_AVAILABLE_DRIVE             = "HOS_EXTRA_DS_AVAILABLE_DRIVE";
    public static final String HOS_EXTRA_DS_SHIFT_LIMIT                 = "HOS_EXTRA_DS_SHIFT_LIMIT";
    public static final String HOS_EXTRA_DS_AVAILABLE_SHIFT             = "HOS_EXTRA_DS_AVAILABLE_SHIFT";
    public static final String HOS_EXTRA_DS_BREAK_LIMIT                 = "HOS_EXTRA_DS_BREAK_LIMIT";
    public static final String HOS_EXTRA_DS_CYCLE_LIMIT                 = "HOS_EXTRA_DS_CYCLE_LIMIT";
    public static final String HOS_EXTRA_DS_AVAILABLE_CYCLE             = "HOS_EXTRA_DS_AVAILABLE_CYCLE";
    public static final String HOS_EXTRA_DS_GAIN_TIME_WHEN              = "HOS_EXTRA_DS_GAIN_TIME_WHEN";
    /**
     * The two gain-time keys split one answer into when and how much, held under separate
     * literals.
     */
    public static final String HOS_EXTRA_DS_GAIN_TIME_HOW_MUCH          = "HOS_EXTRA_DS_GAIN_TIME_HOW_MUCH";

    // Number of uncertified logs
    public static final String INTENT_HOS_NUMBER_OF_UNCERTIFIED_LOGS    = "com.solnonia.intent.action.HOS_NUMBER_OF_UNCERTIFIED_LOGS";
    /**
     * 110 starts the 110s, which history changes continues with 111 and vehicle status with 115.
     */
    public static final int HOS_ERROR_UL_NO_UNCERTIFIED_LOGS            = 110;

    // Uncertified logs dialog
    public static final String INTENT_HOS_UNCERTIFIED_LOGS_DIALOG       = "com.solnonia.intent.action.HOS_UNCERTIFIED_LOGS_DIALOG";
    /**
     * The literal names the payload JSON, so the count arrives as one encoded string under this
     * key.
     */
    public static final String HOS_EXTRA_UNCERTIFIED_LOGS_NUM_JSON      = "HOS_EXTRA_UNCERTIFIED_LOGS_NUM_JSON";

    // Pending edit requests
    public static final String INTENT_HOS_PENDING_EDIT_REQUESTS         = "com.solnonia.intent.action.HOS_PENDING_EDIT_REQUESTS";
    /**
     * This pending-requests JSON key belongs with the PENDING_EDIT_REQUESTS action above. The
     * history-changes dialog action follows it.
     */
    public static final String HOS_EXTRA_NUMBER_OF_PENDING_REQUESTS_JSON = "HOS_EXTRA_NUMBER_OF_PENDING_REQUESTS_JSON";
    public static final String INTENT_HOS_PENDING_HISTORY_CHANGES_DIALOG = "com.solnonia.intent.action.HOS_PENDING_HISTORY_CHANGES_DIALOG";

    // Driver profile
    public static final String INTENT_HOS_GET_DRIVERS_PROFILE           = "com.solnonia.intent.action.HOS_GET_DRIVERS_PROFILE";
    /**
     * The field name contains EL_, but the literal is HOS_EQUIPMENT_TYPE without it.
     */
    public static final String HOS_EL_EQUIPMENT_TYPE                    = "HOS_EQUIPMENT_TYPE";

    // Time remaining
    public static final String INTENT_HOS_TIME_REMAINING                = "com.solnonia.intent.action.HOS_TIME_REMAINING";
    /**
     * The malfunctions and diagnostics JSON key sits under the time-remaining heading but keeps
     * its own full literal.
     */
    public static final String HOS_EXTRA_MALFUNCTIONS_AND_DIAGNOSTICS_JSON  = "HOS_EXTRA_MALFUNCTIONS_AND_DIAGNOSTICS_JSON";

    // Malfunction and diagnostics check
    public static final String INTENT_HOS_MALFUNCTION_AND_DIAGNOSTICS_CHECK = "com.solnonia.intent.action.HOS_MALFUNCTION_AND_DIAGNOSTICS_CHECK";
    /**
     * The EM event keys cover type, code, time and description. Each literal repeats its field
     * name.
     */
    public static final String HOS_EXTRA_EM_EVENT_TYPE                  = "HOS_EXTRA_EM_EVENT_TYPE";
    public static final String HOS_EXTRA_EM_EVENT_CODE                  = "HOS_EXTRA_EM_EVENT_CODE";
    public static final String HOS_EXTRA_EM_EVENT_TIME                  = "HOS_EXTRA_EM_EVENT_TIME";
    public static final String HOS_EXTRA_EM_EVENT_DESCRIPTION           = "HOS_EXTRA_EM_EVENT_DESCRIPTION";

    // Logged in users
    public static final String INTENT_HOS_GET_LOGGED_IN_USERS           = "com.solnonia.intent.action.HOS_GET_LOGGED_IN_USERS";
    /**
     * The logged-in users are carried as a single JSON string under this key.
     */
    public static final String HOS_EXTRA_LOGGED_IN_USERS_JSON           = "HOS_EXTRA_LOGGED_IN_USERS_JSON";

    // Gain time
    public static final String INTENT_HOS_GAIN_TIME                     = "com.solnonia.intent.action.HOS_GAIN_TIME";

    // Shipping manifest
    public static final String INTENT_HOS_GET_SHIPPING_MANIFEST         = "com.solnonia.intent.action.HOS_GET_SHIPPING_MANIFEST";
    /**
     * The SM keys serve both the get action above and the change action below, since both use
     * these same literals.
     */
    public static final String HOS_EXTRA_SM_COMMODITY                   = "HOS_EXTRA_SM_COMMODITY";
    public static final String HOS_EXTRA_SM_DRIVER_ID                   = "HOS_EXTRA_SM_DRIVER_ID";
    public static final String HOS_EXTRA_SM_SHIPPER_NAME                = "HOS_EXTRA_SM_SHIPPER_NAME";
    public static final String HOS_EXTRA_SM_START_TIME                  = "HOS_EXTRA_SM_START_TIME";
    public static final String HOS_EXTRA_SM_END_TIME                    = "HOS_EXTRA_SM_END_TIME";
    /**
     * DOCUMENT_NUMBERS is plural, so one key holds the whole set of numbers.
     */
    public static final String HOS_EXTRA_SM_DOCUMENT_NUMBERS            = "HOS_EXTRA_SM_DOCUMENT_NUMBERS";
    public static final String HOS_EXTRA_SM_TIMESTAMP                   = "HOS_EXTRA_SM_TIMESTAMP";
    /**
     * The change action is separate from INTENT_HOS_GET_SHIPPING_MANIFEST, so the two can be told
     * apart by action text alone.
     */
    public static final String INTENT_HOS_CHANGE_SHIPPING_MANIFEST      = "com.solnonia.intent.action.HOS_CHANGE_SHIPPING_MANIFEST";

    // Certified log PDF
    public static final String INTENT_HOS_GET_CERTIFIED_LOG_PDF         = "com.solnonia.intent.action.HOS_GET_CERTIFIED_LOG_PDF";
    /**
     * The dashboard action shares the certified-log heading, but its suffix is just HOS_DASHBOARD.
     */
    public static final String INTENT_HOS_DASHBOARD                     = "com.solnonia.intent.action.HOS_DASHBOARD";

    // Recap
    public static final String INTENT_HOS_RECAP                         = "com.solnonia.intent.action.HOS_RECAP";

    // Switch driver errors
    public static final int HOS_ERROR_SD_UNKNOWN_DRIVER                 = 100;

    // Vehicle query
    public static final String INTENT_HOS_VEHICLE_QUERY                 = "com.solnonia.intent.action.HOS_VEHICLE_QUERY";

    // Change trailer
    public static final String INTENT_HOS_CHANGE_TRAILER                = "com.solnonia.intent.action.HOS_CHANGE_TRAILER";

    // VBUS connection changed
    public static final String INTENT_HOS_VBUS_CONNECTION_CHANGED       = "com.solnonia.intent.action.HOS_VBUS_CONNECTION_CHANGED";

    // History changes
    public static final String INTENT_HOS_HISTORY_CHANGE_DIALOG         = "com.solnonia.intent.action.HOS_HISTORY_CHANGE_DIALOG";
    /**
     * 111 follows 110 from the uncertified-logs code. Every int code in this class is distinct, so
     * a new one must take an unused value such as 93.
     */
    public static final int HOS_ERROR_HISTORY_CHANGES_NO_PENDING_CHANGES= 111;

    // Troubleshooting dialogs
    public static final String INTENT_HOS_MANUAL_VBUS_CONNECTION_DIALOG  = "com.solnonia.intent.action.HOS_MANUAL_VBUS_CONNECTION_DIALOG";
    /**
     * The four troubleshooting dialog actions differ only in their suffixes. MALFUNCTIONS_LIST is
     * plural and DIAGNOSTIC_LIST is singular.
     */
    public static final String INTENT_HOS_MALFUNCTIONS_LIST_DIALOG      = "com.solnonia.intent.action.HOS_MALFUNCTIONS_LIST_DIALOG";
    public static final String INTENT_HOS_DIAGNOSTIC_LIST_DIALOG        = "com.solnonia.intent.action.HOS_DIAGNOSTIC_LIST_DIALOG";
    public static final String INTENT_HOS_MALFUNCTION_EVENTS_DIALOG     = "com.solnonia.intent.action.HOS_MALFUNCTION_EVENTS_DIALOG";

    // Vehicle status
    public static final int HOS_ERROR_VC_NO_VEHICLE                     = 115;
    /**
     * 115 is the highest status code in the class. This key, the last string key, carries the
     * status that goes with it.
     */
    public static final String HOS_EXTRA_VC_STATUS                      = "HOS_EXTRA_VC_STATUS";

    // Set/remove lock screen disabled
    public static final String INTENT_HOS_SET_LOCKSCREEN_DISABLED       = "com.solnonia.intent.action.HOS_SET_LOCKSCREEN_DISABLED";

    // Account settings
    public static final String INTENT_HOS_ACCOUNT_SETTINGS        = "com.solnonia.intent.action.HOS_ACCOUNT_SETTINGS";

    // VBUS connection and vehicle data
    public static final String INTENT_HOS_VBUS_DATA_UPDATE              = "com.solnonia.intent.action.HOS_VBUS_DATA_UPDATE";

    // Vehicle started moving
    public static final String INTENT_HOS_VEHICLE_STARTED_MOVING        = "com.solnonia.intent.action.HOS_VEHICLE_STARTED_MOVING";
}
