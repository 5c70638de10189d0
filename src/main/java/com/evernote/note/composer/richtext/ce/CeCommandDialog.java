/*
 * Lets a user pick any editor command by its enum name, type data for it, and hand the built
 * command to a callback supplied by the caller. onCreateDialog inflates the view and fills an
 * auto-complete list with every command, sorted by name. The positive button calls runCommand,
 * which parses the typed name and data and passes a CeJavascriptCommand.Builder to the callback.
 * setCallback must be called before the button is pressed, or runCommand does nothing.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import ext.android.content.ContextExtensionsKt;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CeCommandDialog extends EnDialogFragment<BetterFragmentActivity> {
    public AutoCompleteTextView commandInput;
    public EditText dataInput;

    public CeCommandDialogCallback callback;

    public final ArrayAdapter<CeJavascriptCommand.CeCommand> getCommandAdapter() {
        // values() returns a fresh array, and Arrays.asList wraps it in a fixed-size list, so
        // sorting it in place is allowed.
        List<CeJavascriptCommand.CeCommand> commandList = Arrays.asList(CeJavascriptCommand.CeCommand.values());
        Collections.sort(commandList, new Comparator<CeJavascriptCommand.CeCommand>() {
            @Override
            public int compare(CeJavascriptCommand.CeCommand t1, CeJavascriptCommand.CeCommand t2) {
                // Sorting by toString makes the order match the text the adapter shows for each
                // item.
                return t1.toString().compareTo(t2.toString());
            }
        });

        ArrayAdapter<CeJavascriptCommand.CeCommand> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, commandList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.ce_command_dialog, null);
        commandInput = (AutoCompleteTextView)view.findViewById(R.id.ce_command);
        commandInput.setAdapter(getCommandAdapter());
        dataInput = (EditText)view.findViewById(R.id.ce_command_data);

        AlertDialog dialog = new AlertDialog.Builder(mActivity)
            .setView(view)
            .setTitle("Run arbitrary CE command")
            .setPositiveButton("Run command", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    runCommand();
                }
            })
            .create();
        // getButton can return null until the dialog is shown, so show must come before the button
        // is recolored.
        dialog.show();
        int themeColor = ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.dialogBoxButton);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
        return dialog;
    }

    public void runCommand() {
        if (callback == null) {
            return;
        }

        CeJavascriptCommand.CeCommand commandEnum;
        try {
            // valueOf needs the exact, case-sensitive constant name; any other text shows a toast
            // and no command runs.
            commandEnum = CeJavascriptCommand.CeCommand.valueOf(commandInput.getText().toString());
        } catch (IllegalArgumentException e) {
            ToastUtils.showToast("Invalid command", Toast.LENGTH_SHORT);
            return;
        }

        String data = dataInput.getText().toString();
        CeJavascriptCommand.Builder command = new CeJavascriptCommand.Builder(commandEnum);
        try {
            // Data that parses as a JSON object is sent as an object; anything else, including
            // plain text, an empty field or a JSON array, is sent as the raw string.
            JSONObject jsonData = new JSONObject(data);
            command.data(jsonData);
        } catch (JSONException e) {
            command.data(data);
        }

        callback.runCommand(command);
    }

    public CeCommandDialog setCallback(CeCommandDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface CeCommandDialogCallback {
        void runCommand(CeJavascriptCommand.Builder command);
    }
}
