/*
 * Maps layout resource ids and layout-root tag strings to binding objects for twelve layouts.
 * getLayoutId turns a tag of the form "layout/<name>_0" into an R.layout id. getDataBinder
 * switches on such an id and hands the view to that layout's binding class through its static bind
 * method. A miss gives a plain sentinel value rather than an exception: 0 from getLayoutId and
 * null from getDataBinder. convertBrIdToString separately turns a small integer property id back
 * into its name.
 */
package android.databinding;

import android.view.View;

class DataBinderMapper  {
    final static int TARGET_MIN_SDK = 17;
    public DataBinderMapper() {
    }
    /**
     * Any id not listed here, including the 0 that getLayoutId returns on a miss, falls through to
     * the final null, so callers must check the result before using it.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch(layoutId) {
                case com.peltatra.pro.R.layout.activity_login_fitbit:
                    // This layout's binding class lives in a different package from the others,
                    // even though its id comes from the same R class.
                    return com.beltafen.fitbitauth.databinding.ActivityLoginFitbitBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.emergency_contact_list_item:
                    return com.peltatra.pro.databinding.EmergencyContactListItemBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.fragment_diary:
                    return com.peltatra.pro.databinding.FragmentDiaryBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.fragment_diary_activity:
                    return com.peltatra.pro.databinding.FragmentDiaryActivityBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.fragment_diary_activity_header:
                    return com.peltatra.pro.databinding.FragmentDiaryActivityHeaderBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.fragment_diary_meal:
                    return com.peltatra.pro.databinding.FragmentDiaryMealBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.fragment_diary_meal_header:
                    return com.peltatra.pro.databinding.FragmentDiaryMealHeaderBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.fragment_emergency_contacts:
                    return com.peltatra.pro.databinding.FragmentEmergencyContactsBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.fragment_medicine_reminder:
                    return com.peltatra.pro.databinding.FragmentMedicineReminderBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.meal_type_item:
                    return com.peltatra.pro.databinding.MealTypeItemBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.reminder_list_item:
                    return com.peltatra.pro.databinding.ReminderListItemBinding.bind(view, bindingComponent);
                case com.peltatra.pro.R.layout.weight_list_item:
                    return com.peltatra.pro.databinding.WeightListItemBinding.bind(view, bindingComponent);
        }
        return null;
    }
    /**
     * The overload for several root views maps no layouts, so it returns null for every id.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }
    /**
     * A null tag or an unrecognised tag returns 0, which this class uses to mean no layout; each
     * matched tag returns the R.layout id used as a case in getDataBinder.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The switch on the hash narrows each tag to at most one candidate. The equals check
        // inside each case is still needed because different strings can share a hash code. A tag
        // that hits a case but has different text breaks out of the switch and returns 0.
        final int code = tag.hashCode();
        switch(code) {
            case -2004901604: {
                if(tag.equals("layout/fragment_emergency_contacts_0")) {
                    return com.peltatra.pro.R.layout.fragment_emergency_contacts;
                }
                break;
            }
            case -1177551741: {
                if(tag.equals("layout/weight_list_item_0")) {
                    return com.peltatra.pro.R.layout.weight_list_item;
                }
                break;
            }
            case 21649235: {
                if(tag.equals("layout/emergency_contact_list_item_0")) {
                    return com.peltatra.pro.R.layout.emergency_contact_list_item;
                }
                break;
            }
            case 67843284: {
                if(tag.equals("layout/fragment_diary_meal_header_0")) {
                    return com.peltatra.pro.R.layout.fragment_diary_meal_header;
                }
                break;
            }
            case 326435850: {
                if(tag.equals("layout/fragment_diary_0")) {
                    return com.peltatra.pro.R.layout.fragment_diary;
                }
                break;
            }
            case 523347517: {
                if(tag.equals("layout/reminder_list_item_0")) {
                    return com.peltatra.pro.R.layout.reminder_list_item;
                }
                break;
            }
            case 535990042: {
                if(tag.equals("layout/fragment_diary_meal_0")) {
                    return com.peltatra.pro.R.layout.fragment_diary_meal;
                }
                break;
            }
            case 633490286: {
                if(tag.equals("layout/activity_login_fitbit_0")) {
                    return com.peltatra.pro.R.layout.activity_login_fitbit;
                }
                break;
            }
            case 677694984: {
                if(tag.equals("layout/fragment_diary_activity_header_0")) {
                    return com.peltatra.pro.R.layout.fragment_diary_activity_header;
                }
                break;
            }
            case 866604830: {
                if(tag.equals("layout/fragment_medicine_reminder_0")) {
                    return com.peltatra.pro.R.layout.fragment_medicine_reminder;
                }
                break;
            }
            case 980413554: {
                if(tag.equals("layout/meal_type_item_0")) {
                    return com.peltatra.pro.R.layout.meal_type_item;
                }
                break;
            }
            case 1562650726: {
                if(tag.equals("layout/fragment_diary_activity_0")) {
                    return com.peltatra.pro.R.layout.fragment_diary_activity;
                }
                break;
            }
        }
        // Reached when no case matched the hash, or when the matching case's equals check failed.
        return 0;
    }
    String convertBrIdToString(int id) {
        // The bounds check turns an out-of-range id into null instead of an
        // ArrayIndexOutOfBoundsException. With the single key below, id 0 gives "_all", while -1
        // or 1 give null.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }
    private static class InnerBrLookup {
        /**
         * Each array index is a property id, and the string at that index is its name; only index
         * 0 is filled.
         */
        static String[] sKeys = new String[]{
            "_all"
            };
    }
}
