/*
 * Stores the user's plan profile: saveProfile replaces the contents of user_profile_info and plans
 * with the providers and plans from a UserInfoModel, and searchPlansByCategory reads providers
 * back by category. createTableSql gives the schema of user_profile_info.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.rennetra.model.UserInfoModel;
import com.rennetra.model.UserProfileInfoModel;

import database.AppDatabase;

public class PlanTable extends DbTable {

    private static PlanTable instance = null;

    private PlanTable() {}

    public static PlanTable getInstance() {
        if (instance == null) {
            instance = new PlanTable();
        }
        return instance;
    }

    /**
     * Both tables are emptied first, so a 401 status code leaves them empty instead of keeping old
     * data. Each provider gets one user_profile_info row and each of its plans a plans row
     * carrying that provider's plan_provider_id, which links the plan to its provider. No
     * transaction is used, so an exception midway, such as from a null profile or plan list,
     * leaves a partial copy.
     */
    public void saveProfile(UserInfoModel userInfoModel) {
        AppDatabase.getInstance().delete("user_profile_info", null, null);
        AppDatabase.getInstance().delete("plans", null, null);
        if (userInfoModel.getStatus_code() != 401) {
            for (int i = 0; i < userInfoModel.getUser_profile_info().size(); i++) {
                UserProfileInfoModel info = userInfoModel.getUser_profile_info().get(i);
                ContentValues values = new ContentValues();
                values.put("plan_category_id", info.getPlan_category_id());
                values.put("plan_category", info.getPlan_category());
                values.put("plan_provider_id", info.getPlan_provider_id());
                values.put("plan_provider_name", info.getPlan_provider_name());
                AppDatabase.getInstance().insert("user_profile_info", null, values);
                for (int j = 0; j < info.getPlans().size(); j++) {
                    UserProfileInfoModel.Plans plan = info.getPlans().get(j);
                    ContentValues planValues = new ContentValues();
                    planValues.put("plan_id", plan.getPlan_id());
                    planValues.put("plan_name", plan.getPlan_name());
                    planValues.put("plan_provider_id", info.getPlan_provider_id());
                    AppDatabase.getInstance().insert("plans", null, planValues);
                }
            }
        }
    }

    /**
     * Substring match on plan_category. A % or _ in category also acts as a wildcard.
     */
    public Cursor searchPlansByCategory(String category) {
        // Wraps category in % on both sides, so "den" matches any category containing "den"; a
        // null category becomes the text "null". Only the id and provider columns are returned.
        return AppDatabase.getInstance().query("user_profile_info", new String[]{"_id", "plan_provider_id", "plan_provider_name"}, "plan_category like ? ", new String[]{"%" + category + "%"}, null, null, null);
    }

    public String createTableSql() {
        // Columns match the keys saveProfile puts for each provider.
        return "CREATE TABLE IF NOT EXISTS user_profile_info (_id integer"
                + ", plan_category_id text" +
                ", plan_category text" +
                ", plan_provider_id text" +
                ", plan_provider_name text" +
                " )";
    }
}
