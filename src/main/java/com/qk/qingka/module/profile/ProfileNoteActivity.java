/*
 * Edits the personal note. initViews fills the editor from the session profile, and the top-right
 * button returns the trimmed text as "note" and finishes.
 */
package com.qk.qingka.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.SystemUtils;
import unnamed.UserSession;

/**
 * 编辑个人说明。以 RESULT_OK 带回 "note"。
 */
public class ProfileNoteActivity extends MyActivity {
    private EditText noteEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_profile_note);
    }

    @Override
    protected void initViews() {
        showTitle("个人说明", "完成");
        noteEdit = (EditText) findViewById(R.id.et_note);
        String note = UserSession.getProfile().note;
        if (note != null) {
            noteEdit.setText(note);
            // Puts the cursor at the end of the existing text.
            noteEdit.setSelection(note.length());
        }
    }

    @Override
    public void onClickTopRight(View v) {
        // Hides the keyboard before the screen closes.
        SystemUtils.hideKeyboardFor(noteEdit);
        // Trimmed, so input made only of whitespace returns an empty string.
        setResult(RESULT_OK, new Intent().putExtra("note", noteEdit.getText().toString().trim()));
        finish();
    }
}
