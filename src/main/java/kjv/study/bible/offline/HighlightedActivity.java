/*
 * Shows a list of verses loaded from a content URI through a CursorLoader and bound to rows by a
 * VerseCursorAdapter, with a large title header and a loading overlay that stays until the first
 * result arrives. A long press or the row's menu icon opens a context menu whose actions read the
 * verse back from the row's text views, then copy, share, add a note, toggle a favorite or change
 * the highlight. Choosing a new highlight is a two-step flow: showColorSheet saves the verse id
 * and list position in preferences and opens a sheet, and the sheet's color buttons call
 * zabiatharHittite, which reads them back. Most changes end by restarting loader 112 so the list
 * reloads from the database.
 */
package kjv.study.bible.offline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Lists the highlighted verses; each one can be copied, shared, marked as favorite,
 * annotated or given another highlight color.
 */
public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Views of the row most recently bound in getView; each bind overwrites them, so after binding
     * they point at whichever row was drawn last, not at any particular verse.
     */
    private TextView
            verseIdView,
            verseTextView,
            verseNumView,
            verseMarkView,
            chapterView,
            bookNumberView,
            bookIdView,
            toolbarTitle;
    /**
     * fontSize comes from preferences, and 0 means the layout's own text sizes are kept; markColor
     * replaces the stored mark value 1; defaultColor is the fade end point when a mark is removed
     * and the reference for the mark menu title.
     */
    private int
            fontSize,
            markColor,
            defaultColor;
    /**
     * Set to this activity in onCreate and passed to every helper call that needs a Context.
     */
    public Context context;
    private ListView versesList;
    /**
     * Also set to this activity, so the anonymous listeners can reach the activity's LoaderManager
     * without an outer-class reference.
     */
    private AppCompatActivity loaderOwner;
    private String bibleVersion;
    /**
     * Holds the most recently opened color sheet; zabiatharHittite dismisses it after a color is
     * chosen.
     */
    private BottomSheetDialog colorSheet;
    private SharedPreferences prefs;
    private RelativeLayout loadingLayout;
    private float verseTextSize, numberTextSize;
    private VerseCursorAdapter adapter;
    /**
     * Created and opened in onCreate and closed in onDestroy; it serves favorites, marks, book
     * names and chapter counts for the whole screen.
     */
    private BibleDatabase verseStore;
    private VerseNoteDialog noteDialog = new VerseNoteDialog(this);

    private final AnalyticsTracker tracker = AnalyticsTracker.instance;
    private final AppHelper helper = AppHelper.instance;

    /**
     * fromColumns and toViews pair by index, so column i fills view i; for example "mark" fills
     * R.id.ver_mark. Both arrays must keep the same length and order, because getView and the
     * menus later read these views back as the verse's data.
     */
    String[] fromColumns = {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark"};
    int[] toViews = {
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark};

    /**
     * The slide transition is set before super, so it applies to the animation run when the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is a ListView position, which counts the header added in onCreate, and
        // targetView is the long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int idx = info.position;
        RelativeLayout row = (RelativeLayout) info.targetView;
        TextView ver_id_view = row.findViewById(R.id.ver_id);
        TextView ver_num_view = row.findViewById(R.id.ver_num);
        TextView ver_texto_view = row.findViewById(R.id.ver_texto);
        TextView ver_chap_view = row.findViewById(R.id.ver_chap);
        TextView ver_book_view = row.findViewById(R.id.ver_book);
        TextView ver_mark_view = row.findViewById(R.id.ver_mark);

        // The verse is rebuilt from the row's text rather than from the cursor, so these strings
        // are exactly what getView left in the views.
        String ver_id = String.valueOf(ver_id_view.getText());
        String ver_num = String.valueOf(ver_num_view.getText());
        String ver_chap = String.valueOf(ver_chap_view.getText());
        String ver_txt = String.valueOf(ver_texto_view.getText());
        String nombre_libro = String.valueOf(ver_book_view.getText());
        String color_mark = String.valueOf(ver_mark_view.getText());

        // The book view may carry the swatch prefix set in getView, and the block character is
        // swapped for another symbol here. Because getView appends ":" to the chapter, a row
        // showing "John", "3:" and "16" produces "John 3:16", followed by the quoted verse text,
        // the app title and a store link.
        String muestra = nombre_libro.replace("\u2588","\u271d")
                +" "+ver_chap + ver_num
                +"\n\n"
                +"\""+ver_txt+"\""
                +"\n\n"
                +getResources().getString(R.string.title)+"\n\n"
                +"https://play.google.com/store/apps/details?id="+getPackageName();

        switch(item.getItemId()){

            case R.id.note:
                // The row's id text is parsed as an int, so it must hold only digits.
                noteDialog.showVerseDialog(Integer.parseInt(ver_id));
                return true;

            case R.id.fav:
                // A true result shows the fav_ok message and a false one shows fav_ok_del; either
                // way the list is reloaded afterwards.
                if (verseStore.toggleFavorite(ver_id)) {
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                }else{
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);
                return true;

            case R.id.copy:
                // Uses the older text ClipboardManager; nothing is copied and no message appears
                // when the service is unavailable.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(muestra);
                    helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

            case R.id.whats:
                // Sends the share text directly to one fixed package; onCreateContextMenu shows
                // this item only when helper.isWhatsAppInstalled reports that app present.
                Intent sendIntentWhatsapp = new Intent();
                sendIntentWhatsapp.setAction(Intent.ACTION_SEND);
                sendIntentWhatsapp.setPackage("com.whatsapp");
                sendIntentWhatsapp.putExtra(Intent.EXTRA_TEXT, muestra);
                sendIntentWhatsapp.setType("text/plain");
                startActivity(sendIntentWhatsapp);
                return true;

            case R.id.share:
                // Plain-text share through the system chooser, with a subject string and the same
                // text used by copy.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, muestra);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;

            case R.id.mark:
                // The row background is read to start the fade; getView gives every bound row a
                // ColorDrawable, which this cast needs.
                int colorListItem = ((ColorDrawable) row.getBackground()).getColor();
                // A stored mark of "0" means no highlight, so the color sheet opens. Any other
                // value clears the mark by storing 0 and fades the row from its current color to
                // defaultColor over 300 ms.
                if(color_mark.equals("0")) {
                    showColorSheet(ver_id, idx);
                }else{
                    verseStore.setMark(ver_id, 0);
                    helper.animateBackground(context, row, colorListItem, defaultColor, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // The reload runs in both branches; in the sheet branch the new color is applied
                // later by zabiatharHittite, which reloads again.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: the content view must exist before findViewById and before the
        // overlay is added to android.R.id.content.
        setContentView(R.layout.gotten_contrary);
        context = this;
        loaderOwner = this;
        helper.styleWindow(this, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent because the action bar adopts it as its custom view, hence
            // the lint suppression; toolbarTitle is assigned only here.
            @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.shoulder_hear, null);
            toolbarTitle = customView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (tracker != null) {
            tracker.trackScreen(this, "Highlighted");
        }
        // The title comes from getTitleId, so a subclass that overrides it gets its own title in
        // the toolbar and in the list header.
        toolbarTitle.setText(getResources().getString(getTitleId()));

        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        bibleVersion = helper.getLanguage(context);
        // A missing "fontSize" key reads as 0, which leaves the row layout's sizes unchanged in
        // getView.
        fontSize = prefs.getInt("fontSize", 0);

        // The same id, 112, is used by every restartLoader call in this class, so each restart
        // re-runs this loader's query.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        defaultColor = getResources().getColor(R.color.colorDarkGray);
        markColor = getResources().getColor(R.color.colorMark);

        verseStore = new BibleDatabase(this);
        verseStore.open();

        versesList = findViewById(R.id.versiculosList);
        // The white overlay covers the content until onLoadFinished makes it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        progressBar.setIndeterminate(true);
        // The same spinner is also the list's empty view, so ListView controls its visibility from
        // the item count, while it sits centered at 100 by 100 pixels in the overlay.
        versesList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(100, 100);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, progressBarParams);
        ViewGroup rootView = findViewById(android.R.id.content);
        rootView.addView(loadingLayout);

        // The header repeats the title in large text and has 15 dp padding on the left, top and
        // bottom.
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(getTitleId()));
        headerView.setTextSize(34.0f);
        headerView.setTextColor(getResources().getColor(R.color.colorPrimary));
        headerView.setPadding(
                helper.dpToPx(context, 15.0f),
                helper.dpToPx(context, 15.0f),
                0,
                helper.dpToPx(context, 15.0f)
        );
        headerView.setGravity(Gravity.START);
        // A new TextView usually has no layout params yet, so the else branch normally supplies
        // AbsListView params, which ListView needs for header views.
        AbsListView.LayoutParams headerViewParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (headerViewParams != null) {
            headerViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerViewParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
            );
        }
        headerView.setLayoutParams(headerViewParams);
        // The header is added as not selectable. Because it takes ListView position 0, the first
        // verse is at position 1 in click and menu positions.
        versesList.addHeaderView(headerView, null, false);
        // The adapter starts with no cursor; onLoadFinished provides one through swapCursor.
        adapter = new VerseCursorAdapter(
                this,
                R.layout.shaven_place,
                null,
                fromColumns,
                toViews,
                0
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super binds the cursor columns into the views first; the rest of this method
                // restyles that bound text.
                View view = super.getView(position, convertView, parent);
                verseIdView = view.findViewById(R.id.ver_id);
                verseTextView = view.findViewById(R.id.ver_texto);
                verseNumView = view.findViewById(R.id.ver_num);
                verseMarkView = view.findViewById(R.id.ver_mark);
                chapterView = view.findViewById(R.id.ver_chap);
                bookNumberView = view.findViewById(R.id.ver_book);
                bookIdView = view.findViewById(R.id.book_id);
                ImageView menuImageView = view.findViewById(R.id.ver_menu);
                // The book column holds a book number, which must parse as an int. It is copied
                // into book_id before ver_book is replaced by the translated name, so the click
                // handler can still get the number.
                int libro = Integer.parseInt(bookNumberView.getText().toString());
                String nombreLibro = verseStore.getBookName(libro);
                String caps = chapterView.getText().toString();
                String translatedBookName = helper.translate(nombreLibro, bibleVersion);
                String txt = helper.translate(verseTextView.getText().toString(), bibleVersion);
                String idColorBook = String.valueOf(verseMarkView.getText());
                bookIdView.setText(bookNumberView.getText().toString());
                // The translated verse text is rendered as HTML.
                verseTextView.setText(Html.fromHtml(txt));
                // A stored value of 1 stands for the default highlight color
                int color = Integer.parseInt(idColorBook);
                if (color == 1) {
                    color = markColor;
                }
                bookNumberView.setTypeface(Typeface.DEFAULT);
                // Every row is white; its mark shows as the swatch below. A new drawable, so that a
                // running fade from white sees the rebind.
                view.setBackground(new ColorDrawable(getResources().getColor(R.color.colorWhite)));
                // Marked rows get the block symbol tinted with the mark color before the book
                // name; unmarked rows show the plain name.
                if (!idColorBook.equals("0")) {
                    String formattedText = "\u2588 " + translatedBookName;
                    bookNumberView.setText(helper.colorizeSymbol(formattedText, "\u2588", color));
                } else {
                    bookNumberView.setText(translatedBookName);
                }
                // After this the chapter view holds "3:" rather than "3", which the share text and
                // the click handler both take into account.
                chapterView.setText(caps + ":");
                // Converts pixel sizes to sp by dividing by scaledDensity; for example, 48 px at a
                // scaledDensity of 3.0 gives 16 sp.
                verseTextSize = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                numberTextSize = bookNumberView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // setTextSize(float) takes sp, so a fontSize of 16 gives 18 sp labels and 16 sp
                // verse text.
                if (fontSize > 0) {
                    bookNumberView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView v_num = v.findViewById(R.id.ver_num);
                        TextView v_book = v.findViewById(R.id.ver_book);
                        TextView v_chap = v.findViewById(R.id.ver_chap);
                        TextView v_book_id = v.findViewById(R.id.book_id);
                        String ver_book = v_book.getText().toString();
                        // stripNonDigits removes the ":" added above, so "3:" parses as 3.
                        int ver_chap = Integer.parseInt(helper.stripNonDigits(v_chap.getText().toString()));
                        int ver_book_id = Integer.parseInt(v_book_id.getText().toString());
                        int ver_num = Integer.parseInt(v_num.getText().toString());
                        // The chapter count of the verse's book is looked up now and passed to
                        // openChapter with the other values.
                        int chapterCount = verseStore.getChapterCount(ver_book_id);
                        // The swatch block and its space are removed so only the book name is passed on.
                        helper.openChapter(context, ver_book.replace("\u2588 ", ""), ver_chap, ver_book_id, ver_num, chapterCount, 0);
                    }
                });
                // The icon asks for a context menu on itself, and the request reaches the list
                // registered below, giving the same menu as a long press.
                menuImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });
                return view;
            }
        };
        versesList.setAdapter(adapter);
        // Registers the list so long presses reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(versesList);
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                RelativeLayout row = v.findViewById(R.id.ver_holder);
                TextView ver_id_view = row.findViewById(R.id.ver_id);
                // Marks the tapped row selected and reloads the list through loader 112.
                v.setSelected(true);
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Inflates the shared verse menu, then hides the listen, image-share and face items, which
        // this screen does not offer.
        inflater.inflate(R.menu.stayed_dwellest, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout row = (RelativeLayout) i.targetView;
        TextView ver_id_view = row.findViewById(R.id.ver_id);
        String ver_id = String.valueOf(ver_id_view.getText());
        listen.setVisible(false);
        menu.findItem(R.id.share_as_img).setVisible(false);
        menu.findItem(R.id.face).setVisible(false);
        // The direct-share item is shown only when helper.isWhatsAppInstalled reports the app
        // present.
        if (helper.isWhatsAppInstalled(context)) {
            whatsapp.setVisible(true);
        } else {
            whatsapp.setVisible(false);
        }
        // The favorite item's title switches to its remove text when the verse is already a
        // favorite.
        boolean favorito_versiculo = verseStore.isFavorite(ver_id);
        if (favorito_versiculo) {
            favItem.setTitle(getResources().getText(R.string.fav_del));
        }
        // The mark item's title is chosen by comparing the row's background color with
        // defaultColor.
        int colorListItem = ((ColorDrawable) row.getBackground()).getColor();
        if (colorListItem == defaultColor) {
            markItem.setTitle(getResources().getText(R.string.mark));
        } else {
            markItem.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate before the activity is torn down.
        verseStore.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation finishes the activity; the item is still passed to super afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the "ExtraData" preference each time this screen comes to the front.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The list this screen shows, its title and its empty-list message; FavoritesActivity
     * overrides these three.
     */
    protected Uri getListUri() {
        return LebanonInheritance.highUri;
    }

    protected int getTitleId() {
        return R.string.highlighted;
    }

    protected int getEmptyTextId() {
        return R.string.highlighted_empty;
    }

    public void showColorSheet(String id_ver, int posicion){
        // The verse id and list position are stored in preferences because zabiatharHittite is a
        // view click handler with no other way to receive them.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", id_ver);
        editor.putInt("ver_position_color", posicion);
        editor.apply();
        // Inflated with no parent, since the bottom sheet becomes its container.
        View view_colores = getLayoutInflater().inflate(R.layout.jesus_trespass, null);
        // A new sheet is built on each call and replaces the field, so the later dismiss closes
        // the most recent one.
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view_colores);
        colorSheet.show();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader id and args are ignored. The query asks for every column with no selection or
        // sort order, and the result must include all the names in fromColumns for the adapter to
        // bind.
        return new CursorLoader(
                this,
                getListUri(),
                null,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hides the loading overlay and hands the new cursor to the adapter.
        loadingLayout.setVisibility(View.INVISIBLE);
        adapter.swapCursor(cursor);
        // An empty result shows the subclass's empty-list message as a long notice; this happens
        // on every reload that comes back empty, such as after the last mark is removed.
        if (cursor.getCount() == 0) {
            helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(getEmptyTextId())), "LONG");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the list no longer reads the
        // loader's old cursor.
        adapter.swapCursor(null);
    }

    /**
     * Click handler of the color buttons in the color sheet; applies the chosen color
     * to the verse saved by {@link #showColorSheet(String, int)}.
     */
    public void zabiatharHittite(View view) {
        // Reads the values saved by showColorSheet, with defaults of "1" and 0 when none were
        // saved. The stored position is a ListView position, header included, and is used to find
        // the row on screen to animate.
        String idVerseColor = prefs.getString("ver_id_color", "1");
        final int posicionVers = prefs.getInt("ver_position_color", 0);
        View currentView = helper.getViewByPosition(posicionVers, versesList);

        // The ten palette colors are read on every call; each one maps to one button id in the
        // sheet.
        int gray = getResources().getColor(R.color.jfathersTabernacle);
        int blue = getResources().getColor(R.color.fspeedilyGoldsmith);
        int green = getResources().getColor(R.color.cworshipethCharge);
        int skyblue = getResources().getColor(R.color.gdeceivedMoreover);
        int marineblue = getResources().getColor(R.color.tregardedObtained);
        int pink = getResources().getColor(R.color.pignoranceTestimony);
        int yellow = getResources().getColor(R.color.faccomplishedQuestions);
        int orange = getResources().getColor(R.color.sanotherHittites);
        int violet = getResources().getColor(R.color.mjealousyJohanan);
        int brown = getResources().getColor(R.color.ksatisfiedSaith);

        // Every branch follows the same pattern and differs only in the color. When setMark
        // returns true, the row fades from defaultColor to the chosen color over 300 ms and a
        // confirmation appears; otherwise it fades back to defaultColor with no message.
        int i = view.getId();
        if (i == R.id.gray) {
            // setMark's boolean picks between fading the row into the chosen color and fading
            // it back to the default color.
            if (verseStore.setMark(idVerseColor, gray)) {
                helper.animateBackground(context, currentView, defaultColor, gray, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                helper.animateBackground(context, currentView, gray, defaultColor, 300, 0);
            }

        } else if (i == R.id.blue) {
            if (verseStore.setMark(idVerseColor, blue)) {
                helper.animateBackground(context, currentView, defaultColor, blue, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                helper.animateBackground(context, currentView, blue, defaultColor, 300, 0);
            }

        } else if (i == R.id.green) {
            if (verseStore.setMark(idVerseColor, green)) {
                helper.animateBackground(context, currentView, defaultColor, green, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                helper.animateBackground(context, currentView, green, defaultColor, 300, 0);
            }

        } else if (i == R.id.skyblue) {
            if (verseStore.setMark(idVerseColor, skyblue)) {
                helper.animateBackground(context, currentView, defaultColor, skyblue, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                helper.animateBackground(context, currentView, skyblue, defaultColor, 300, 0);
            }

        } else if (i == R.id.marineblue) {
            if (verseStore.setMark(idVerseColor, marineblue)) {
                helper.animateBackground(context, currentView, defaultColor, marineblue, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                helper.animateBackground(context, currentView, marineblue, defaultColor, 300, 0);
            }

        } else if (i == R.id.pink) {
            if (verseStore.setMark(idVerseColor, pink)) {
                helper.animateBackground(context, currentView, defaultColor, pink, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                helper.animateBackground(context, currentView, pink, defaultColor, 300, 0);
            }

        } else if (i == R.id.yellow) {
            if (verseStore.setMark(idVerseColor, yellow)) {
                helper.animateBackground(context, currentView, defaultColor, yellow, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                helper.animateBackground(context, currentView, yellow, defaultColor, 300, 0);
            }

        } else if (i == R.id.orange) {
            if (verseStore.setMark(idVerseColor, orange)) {
                helper.animateBackground(context, currentView, defaultColor, orange, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                helper.animateBackground(context, currentView, orange, defaultColor, 300, 0);
            }

        } else if (i == R.id.violet) {
            if (verseStore.setMark(idVerseColor, violet)) {
                helper.animateBackground(context, currentView, defaultColor, violet, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                helper.animateBackground(context, currentView, violet, defaultColor, 300, 0);
            }

        } else if (i == R.id.brown) {
            if (verseStore.setMark(idVerseColor, brown)) {
                helper.animateBackground(context, currentView, defaultColor, brown, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                helper.animateBackground(context, currentView, brown, defaultColor, 300, 0);
            }
        }
        // These three steps run even if the clicked id matches no branch: the button is marked
        // selected, the list reloads, and any open sheet is dismissed.
        view.setSelected(true);
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);
        if (colorSheet != null) colorSheet.dismiss();
    }
}
