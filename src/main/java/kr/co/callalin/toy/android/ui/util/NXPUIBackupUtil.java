/*
 * backupViewDataFromDialog reads the text of each requested id into a list, and
 * restoreViewDataToDialog writes each entry into whatever view has that id in the dialog at that
 * time, which can be a newly built one. Ids whose view is missing or holds no text are skipped on
 * both sides. The NXInputEditView check comes first because that class is a LinearLayout, not a
 * TextView, and would otherwise be skipped.
 */
package kr.co.callalin.toy.android.ui.util;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXInputEditView;

/** Keeps the text of chosen views of a dialog while its content is built anew. */
public class NXPUIBackupUtil {

    /**
     * Keeps the text as a String, so it survives the old view being thrown away.
     */
    public static class ViewData {
        final int id;
        final String text;

        ViewData(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public static List<ViewData> backupViewDataFromDialog(Dialog dialog, List<Integer> resourceIds) {
        List<ViewData> viewDataList = new ArrayList<ViewData>();
        for (int id : resourceIds) {
            View view = dialog.findViewById(id);
            if (view instanceof NXInputEditView) {
                viewDataList.add(new ViewData(id, ((NXInputEditView) view).getText()));
            } else if (view instanceof TextView) {
                viewDataList.add(new ViewData(id, ((TextView) view).getText().toString()));
            }
        }
        return viewDataList;
    }

    public static void restoreViewDataToDialog(Dialog dialog, List<ViewData> viewDataList) {
        for (ViewData data : viewDataList) {
            View view = dialog.findViewById(data.id);
            if (view instanceof NXInputEditView) {
                ((NXInputEditView) view).setText(data.text);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(data.text);
            }
        }
    }
}
