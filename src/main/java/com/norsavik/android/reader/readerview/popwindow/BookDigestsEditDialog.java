/*
 * Lets the user edit the note text and highlight color of one BookDigests in a dialog. The
 * constructor stores the digest and takes its color as the pending choice. onCreate inflates the
 * layout, connects the five color swatches and the two buttons, and fills the views from the
 * digest. Tapping a swatch changes only the pending color and its marker, so the digest object
 * stays untouched until Save. Save writes the note and color into the digest, hands it to the
 * registered listener and dismisses the dialog, while Cancel dismisses without writing anything.
 */
package com.norsavik.android.reader.readerview.popwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;
import com.norsavik.android.reader.ui.widgets.BaseDialog;

public class BookDigestsEditDialog extends BaseDialog implements View.OnClickListener {

    private View parentView;
    private TextView digestsTv;
    private EditText noteEt;
    private Button cancelBtn;
    private Button saveBtn;

    private BookDigests bookDigests;

    private RelativeLayout orangeView;
    private RelativeLayout greenView;
    private RelativeLayout blueView;
    private RelativeLayout purpleView;
    private RelativeLayout redView;
    private RelativeLayout currentColor;
    private int[] colors;
    /**
     * Pending color chosen through the swatches; it is copied into the digest only when Save is
     * pressed.
     */
    private int selectColor;

    private OnSaveDigestsListener onSaveDigestsListener;

    public BookDigestsEditDialog(Context context, BookDigests bookDigests) {
        super(context, R.style.BookReaderDialog);
        this.bookDigests = bookDigests;
        selectColor = bookDigests.getBGColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_digests_edit, null);
        setContentView(parentView);
        // Order matters: indexes 0 to 4 must line up with the orange, green, blue, purple and red
        // swatches that updateDigests and onClick pair with each index.
        colors = new int[] {
                BookSettingParams.COLOR_ORANGE, BookSettingParams.COLOR_GREEN,
                BookSettingParams.COLOR_BLUE, BookSettingParams.COLOR_PURPLE,
                BookSettingParams.COLOR_RED
        };
        initView();
    }

    /**
     * Uses colors and the views set up in onCreate, so it must only be called after the dialog has
     * been created; it also discards any unsaved color choice.
     */
    public void setBookDigests(BookDigests bookDigests) {
        this.bookDigests = bookDigests;
        this.selectColor = bookDigests.getBGColor();
        updateDigests();
    }

    private void initView() {
        noteEt = (EditText) parentView.findViewById(R.id.digests_note_edit);
        digestsTv = (TextView) parentView.findViewById(R.id.digests_content);

        orangeView = (RelativeLayout) parentView.findViewById(R.id.digests_color_orange);
        greenView = (RelativeLayout) parentView.findViewById(R.id.digests_color_green);
        blueView = (RelativeLayout) parentView.findViewById(R.id.digests_color_blue);
        purpleView = (RelativeLayout) parentView.findViewById(R.id.digests_color_purple);
        redView = (RelativeLayout) parentView.findViewById(R.id.digests_color_red);
        orangeView.setOnClickListener(this);
        greenView.setOnClickListener(this);
        blueView.setOnClickListener(this);
        purpleView.setOnClickListener(this);
        redView.setOnClickListener(this);

        cancelBtn = (Button) parentView.findViewById(R.id.dialog_cancel);
        saveBtn = (Button) parentView.findViewById(R.id.dialog_save);

        // Runs only after every view has been found, since it sets the swatch marker, the quoted
        // text and the note field.
        updateDigests();

        saveBtn.setText(R.string.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The BookDigests instance given to the dialog is changed in place, so the caller
                // sees the new note and color even when no listener is set.
                String msg = noteEt.getText().toString();
                bookDigests.setMsg(msg);
                bookDigests.setBGColor(selectColor);
                if(onSaveDigestsListener != null){
                    onSaveDigestsListener.onSave(bookDigests);
                }
                dismiss();
            }
        });
        cancelBtn.setText(R.string.cancel);
        // Cancel writes nothing back, so swatch taps made in the dialog are lost.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Marks the swatch whose color equals the digest's color. If none of the five match, the
     * marker stays where it was, or stays unset on the first fill. It then shows the quoted
     * content and the saved note.
     */
    private void updateDigests() {
        if(colors[0] == bookDigests.getBGColor()) {
            updateColorLayout(orangeView);
        } else if(colors[1] == bookDigests.getBGColor()) {
            updateColorLayout(greenView);
        } else if(colors[2] == bookDigests.getBGColor()) {
            updateColorLayout(blueView);
        } else if(colors[3] == bookDigests.getBGColor()) {
            updateColorLayout(purpleView);
        } else if(colors[4] == bookDigests.getBGColor()) {
            updateColorLayout(redView);
        }
        digestsTv.setText(bookDigests.getContent());
        noteEt.setText(bookDigests.getMsg());
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.digests_color_orange) {
            selectColor = colors[0];
            updateColorLayout(orangeView);
        } else if(view.getId() == R.id.digests_color_green) {
            selectColor = colors[1];
            updateColorLayout(greenView);
        } else if(view.getId() == R.id.digests_color_blue) {
            selectColor = colors[2];
            updateColorLayout(blueView);
        } else if(view.getId() == R.id.digests_color_purple) {
            selectColor = colors[3];
            updateColorLayout(purpleView);
        } else if(view.getId() == R.id.digests_color_red) {
            selectColor = colors[4];
            updateColorLayout(redView);
        }
    }

    /**
     * The swatch's second child serves as the check marker. The swatch marked last is hidden and
     * the new one is shown, so only the swatch passed to the latest call keeps a visible marker;
     * for example, tapping green after orange hides orange's marker and shows green's.
     */
    private void updateColorLayout(RelativeLayout colorRl) {
        if(currentColor != null) {
            currentColor.getChildAt(1).setVisibility(View.INVISIBLE);
        }
        currentColor = colorRl;
        currentColor.getChildAt(1).setVisibility(View.VISIBLE);
    }

    public void setOnSaveDigestsListener(OnSaveDigestsListener onSaveDigestsListener) {
        this.onSaveDigestsListener = onSaveDigestsListener;
    }

    public interface OnSaveDigestsListener {
        void onSave(BookDigests bookDigests);
    }
}
