package kjv.study.bible.offline;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * First-run intro: pages through the six IntroSlideFragment slides; the button under them moves
 * to the next slide and, on the last one, leaves to the home screen.
 */
public class IntroActivity extends BaseActivity {

    /**
     * Each slide is told the total. Index SLIDES - 1 (5) is the last one, where the button leaves
     * the intro.
     */
    private static final int SLIDES = 6;
    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slides fill the screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        FrameLayout root = new FrameLayout(this);
        pager = new ViewPager(this);
        // The pager adapter tags its fragments with the container id, so the pager needs one.
        pager.setId(ViewCompat.generateViewId());
        // This adapter constructor keeps setUserVisibleHint calls, which the slides rely on to
        // request the permission of the slide before them.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // After recreation, the fragment manager gives back the fragments it already
                // holds; this is called only for positions it lacks.
                return IntroSlideFragment.newInstance(position, SLIDES);
            }

            @Override
            public int getCount() {
                return SLIDES;
            }
        });
        root.addView(pager);

        nextButton = new Button(this);
        nextButton.setTextColor(getResources().getColor(R.color.colorWhite));
        nextButton.setBackgroundColor(Color.TRANSPARENT);
        // The button sits in the bottom-end corner over the slides.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        // Added after the pager, so the FrameLayout draws it on top.
        root.addView(nextButton, buttonParams);
        setContentView(root);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton(position);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = pager.getCurrentItem();
                // Positions 0 to 4 advance one slide; on 5 the intro ends.
                if (position < SLIDES - 1) {
                    pager.setCurrentItem(position + 1);
                } else {
                    Intent intent = new Intent(IntroActivity.this, HomeActivity.class);
                    // For this Ref, HomeActivity raises numRun, so later launches skip the intro.
                    intent.putExtra("Ref", "IntroActivity");
                    startActivity(intent);
                    // Finished so that Back from the home screen does not return to the slides.
                    finish();
                }
            }
        });
        // onPageSelected does not fire for the first page, so its label is set here.
        updateButton(pager.getCurrentItem());
    }

    private void updateButton(int position) {
        nextButton.setText(position < SLIDES - 1 ? R.string.intro_next : R.string.intro_done);
    }
}
