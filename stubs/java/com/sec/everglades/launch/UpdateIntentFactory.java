// Stand-in for UpdateIntentFactory of the Everglades hub library: builds the intent that opens the
// hub app's update manager. The action is this stand-in's choice, named like the hub's other
// requests; the extras are "from_where" (the caller's hub id) and "update_fields", the update
// values in the caller's order as strings.
package com.sec.everglades.launch;

import android.content.Intent;

public final class UpdateIntentFactory {
    public static final String ACTION_UPDATE = "com.sec.everglades.main.update.request";

    private UpdateIntentFactory() {
    }

    public static Intent createUpdateIntent(int fromWhere, Object... updateFields) {
        String[] fields = new String[updateFields.length];
        for (int i = 0; i < updateFields.length; i++) {
            fields[i] = String.valueOf(updateFields[i]);
        }
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra("from_where", fromWhere);
        intent.putExtra("update_fields", fields);
        return intent;
    }
}
