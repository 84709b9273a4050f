/*
 * Stand-in for the hololo tutorial library, which no registry here serves: shows the added steps
 * one at a time in the order added, with back and next buttons; cancel on the first page leaves
 * the tutorial and finish on the last calls finishTutorial(). Its views are built in code.
 */
package com.hololo.tutorial.library;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppCompatActivity {
    private final List<Step> steps = new ArrayList<>();
    private int current;
    private String prevText, nextText, finishText, cancelText, givePermissionText;
    private LinearLayout page;
    private ImageView picture;
    private TextView title, content, summary;
    private Button givePermission, prev, next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        picture = new ImageView(this);
        title = new TextView(this);
        content = new TextView(this);
        summary = new TextView(this);
        givePermission = new Button(this);
        prev = new Button(this);
        next = new Button(this);
        for (TextView text : new TextView[]{title, content, summary}) text.setTextColor(0xffffffff);
        title.setTextSize(22);
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(prev);
        buttons.addView(next);
        for (View view : new View[]{picture, title, content, summary, givePermission, buttons}) page.addView(view);
        setContentView(page);
        prev.setOnClickListener(v -> {
            if (current == 0) finish();
            else show(current - 1);
        });
        // Pages change only through these two buttons in this stub, unlike the library, whose
        // pages sit in a pager that can also be swiped.
        next.setOnClickListener(v -> {
            if (current == steps.size() - 1) finishTutorial();
            else show(current + 1);
        });
        givePermission.setOnClickListener(v ->
                ActivityCompat.requestPermissions(this, ((PermissionStep) steps.get(current)).permissions, 1));
    }

    private void show(int index) {
        current = index;
        Step step = steps.get(index);
        page.setBackgroundColor(step.backgroundColor);
        picture.setImageResource(step.drawable);
        title.setText(step.title);
        content.setText(step.content);
        summary.setText(step.summary);
        givePermission.setText(givePermissionText);
        givePermission.setVisibility(step instanceof PermissionStep ? View.VISIBLE : View.GONE);
        prev.setText(index == 0 ? cancelText : prevText);
        next.setText(index == steps.size() - 1 ? finishText : nextText);
    }

    public void addFragment(Step step) {
        steps.add(step);
        show(current);
    }

    public void finishTutorial() {
        finish();
    }

    public void setPrevText(String text) {
        prevText = text;
    }

    public void setNextText(String text) {
        nextText = text;
    }

    public void setFinishText(String text) {
        finishText = text;
    }

    public void setCancelText(String text) {
        cancelText = text;
    }

    public void setGivePermissionText(String text) {
        givePermissionText = text;
    }
}
