/*
 * Gathers fixed values shared across the app: identity strings, code prefixes, remote endpoints,
 * role, status and printer labels, report ids, and lookup tables for tax slabs, price groups,
 * personnel fields and states. Every member is static and read directly, with no instance. Several
 * arrays are read by position, so their order matters, and for the state tables so does their
 * alignment with each other.
 */
package com.aldatro.iiot.constants;

import java.util.ArrayList;

public class Constants {
    /**
     * These three match AppConfig's same-named fields but are separate constants, so editing one
     * does not change the other.
     */
    public static final String appName                      = "AllPOS";
    public static final String prefixSplitter               = "-";
    public static final String moduleType                   = "AOAX_Offline";
    public static final String packageName                  = "com.aldatro.iiot.pos_aoax_offline";

    public static final String customerCodePrefix           = "CC";
    public static final String supplierCodePrefix           = "SC";
    public static final String employeeCodePrefix            = "EC";
    public static final String productCodePrefix                 = "PC";

    public static final String VERSION_URL = "https://app.vendor.example/minipos/pos_aoax_offline_android_update.json";
    /**
     * Unlike the other two endpoints, this one is not final and can be reassigned at runtime, so
     * readers see whatever value was stored last.
     */
    public static String UPDATE_URL = "https://app.vendor.example/minipos/pos_aoax_offline.apk";
    public static final String PRN_URL = "https://app.vendor.example/minipos/prn_files/prn_files.json";

    /**
     * Tax modes are the strings "0" and "1", not ints, so values read back from storage must be
     * compared with equals.
     */
    public static final String taxGST            = "0";
    public static final String taxIGST           = "1";

    /**
     * rightsRoot is left out of rightsGroup below, so a list built from that array offers only the
     * four other roles.
     */
    public static final String rightsRoot                    = "root";
    public static final String rightsAdmin                   = "Admin";
    public static final String rightsManager                 = "Manager";
    public static final String rightsCashierL1               = "Cashier L1";
    public static final String rightsCashierL2               = "Cashier L2";

    public static final String genderMale               = "Male";
    public static final String genderFemale             = "Female";
    public static final String genderOthers             = "Transgender";

    public static final int contactCustomer                 = 2;
    public static final int contactSupplier                 = 4;
    /**
     * 330 minutes is 5 hours 30 minutes.
     */
    public static final int timeZoneMinutes                 = 330;
    public static final String unspecifiedCategory          = "Unspecified";
    public static final String allCategories                = "All Categories";

    /**
     * These five labels are the items of priceGroup below, which puts nonAc before ac.
     */
    public static final String ac                           = "DineIn (AC)";
    public static final String nonAc                        = "DineIn (Non-AC)";
    public static final String takeaway                     = "Takeaway";
    public static final String delivery                     = "Delivery";
    public static final String special                      = "Special";

    public static final String billCancelled                = "Cancelled";
    public static final String billCompleted                = "Completed";
    public static final String billCredit                   = "Credit";
    public static final String billCompliment               = "Compliment";

    public static final String paymentPaid                  = "Paid";

    public static final String statusActive                 = "Active";
    public static final String statusInActive               = "InActive";

    public static final String uomPieces                    = "Pieces";
    public static final String uomWeight                    = "Weight";

    public static final String width2Inch                   = "2 Inch";
    public static final String width3Inch                   = "3 Inch";
    public static final String width4Inch                   = "4 Inch";

    public static final String connectionBluetooth          = "Bluetooth";
    public static final String connectionWifi               = "Wi-Fi";
    public static final String connectionUsb                = "USB";
    public static final String connectionVcp                = "VCP";
    public static final String connectionInternalPrinter    = "Internal Printer";
    public static final String connectionInternalSerialPort = "Internal Port";

    /**
     * Report ids run from 1 to 12 with no gaps or repeats, so a new report needs a fresh number
     * past 12 to avoid a clash.
     */
    public static final int INVOICE_REPORT                  = 1;
    public static final int PRODUCT_WISE_REPORT             = 2;
    public static final int PRODUCT_DAY_WISE_REPORT         = 3;
    public static final int CATEGORY_WISE_REPORT            = 4;
    public static final int CATEGORY_DAY_WISE_REPORT        = 5;
    public static final int USER_WISE_REPORT                = 6;
    public static final int USER_DAY_WISE_REPORT            = 7;
    public static final int USER_LOG_REPORT                 = 8;
    public static final int VOID_REPORT                     = 9;
    public static final int TAX_REPORT                      = 10;
    public static final int DISCOUNT_REPORT                 = 11;
    public static final int TOP_CUSTOMER_REPORT             = 12;

    /**
     * Each row is a label followed by three numbers kept as strings. In every row the second and
     * third values are equal halves of the fourth, e.g. 2.5 + 2.5 = 5 and 14 + 14 = 28. The double
     * braces build an anonymous subclass that fills the list once, at class load. final fixes only
     * the reference, so rows can still be added or changed.
     */
    public static final ArrayList<String[]> gstTypes        = new ArrayList<String[]>()
    {{
        add(new String[] { "No Tax","0","0","0" });
        add(new String[] { "5% Tax Slab","2.5","2.5","5" });
        add(new String[] { "12% Tax Slab","6","6","12" });
        add(new String[] { "18% Tax Slab","9","9","18" });
        add(new String[] { "28% Tax Slab","14","14","28" });
    }};

    /**
     * The index order differs from the field order above: index 0 is nonAc and index 1 is ac, so
     * any code that reads by position depends on this order.
     */
    public static final String priceGroup[]                 = new String[] {
            nonAc, ac, takeaway, delivery, special
    };

    public static final String bloodGroups[]                = new String[] {
            "A+","A-","B+","B-","AB+","AB-","O+","O-"
    };

    public static final String rightsGroup[]                = new String[] {
            rightsAdmin, rightsManager, rightsCashierL1, rightsCashierL2
    };

    public static final String maritalStatusGroup[]         = new String[] {
            "Single", "Married", "Widowed", " Divorced", " Separated", " Prefer not to say"
    };

    public static final String departments[]                = new String[] {
        "Management", "Sale/Market", "Human Resource", "Accounts", "Safety & Security",
        "Purchase", "Logistics", "Rooms Division", "Banquet", "Food & Beverages",
        "Kitchen", "Floor Staff", "Delivery", "Spa", "Bar", "Stewards", "Others"
    };

    public static final String designations[]               = new String[] {
            "Director", "Administrator", "CEO", "Cashier", "Public Relations", "Reservations",
            "Trainer", "Hiring Manager", "Parking", "Security", "Guard", "Store Keeper",
            "House Keeping", "Room Attendant", "Lobby Attendant", "Guest Service", "VIP Service",
            "Runner", "Laundry", "Housemen", "Captain", "Executive Chef", "Chef/Cook",
            "Baker", "Others"
    };

    /**
     * states, stateTIN and stateCodes each hold 37 entries aligned by index. For example, index 5
     * gives Delhi, "7" and "DL", and the last index gives Other Territory, "97" and "OT".
     * Inserting or reordering an entry in one array without the other two breaks every lookup that
     * crosses between them.
     */
    public static final String states[]                     = new String[] {
        "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chattisgarh", "Delhi",
        "Goa", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir", "Jharkhand", "Karnataka",
        "Kerala", "Lakshadweep Islands", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya", "Mizoram",
        "Nagaland", "Odisha", "Pondicherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Telangana",
        "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal",
        "Andaman and Nicobar Islands", "Chandigarh", "Dadra and Nagar Haveli", "Daman and Diu",
        "Other Territory"
    };

    /**
     * These are stored as strings without leading zeros, so "7" and "07" compare unequal.
     */
    public static final String stateTIN[]                   = new String[] {
            "37","12","18","10","22","7","30","24","6","2","1","20","29","32","31","23","27","14","17","15","13","21","34","3"
            ,"8","11","33","36","16","9","5","19","35","4","26","25","97"
    };

    public static final String stateCodes[]                 = new String[] {
            "AD","AR","AS","BR","CG","DL","GA","GJ","HR","HP","JK","JH","KA","KL","LD","MP","MH","MN","ML","MZ","NL"
            ,"OD","PY","PB","RJ","SK","TN","TS","TR","UP","UK","WB","AN","CH","DN","DD","OT"
    };

    /**
     * The order here is Completed, Cancelled, Compliment, Credit, which differs from the
     * declaration order above; any use by position depends on it.
     */
    public static final String[] billStatusArray = {billCompleted, billCancelled, billCompliment, billCredit};
}
