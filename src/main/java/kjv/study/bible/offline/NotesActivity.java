/*
 * Shows the user's verse notes in a list fed by cursor loader 112 on the notes URI, and lets each
 * row be opened in its chapter, copied, shared, favorited, annotated or colour-marked. onCreate
 * builds the action bar, a loading overlay and a header title, then attaches an anonymous
 * VerseCursorAdapter whose getView rewrites each bound row: book id becomes a translated name, the
 * chapter gets a colon, and the mark column sets the background. Menu actions read a row's
 * TextViews back as strings, change the database through verseStore, then restart loader 112 so
 * the list rebinds. Marking takes two steps: showMarkSheet stores the verse id and list position
 * in SharedPreferences, and zabiatharHittite reads them back when a colour is picked.
 */
package kjv.study.bible.offline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The activity is its own loader callback, so every restartLoader(112, null, this) call leads back
 * to onCreateLoader and onLoadFinished below.
 */
public class NotesActivity extends
        BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Cursor columns bound by index to viewIds, so both arrays must keep the same length and
     * order; for example "libro" at index 4 fills R.id.ver_book and "mark" at index 5 fills
     * R.id.ver_mark.
     */
    String[] columnNames =
            {"_id", "texto", "numero", "capitulo", "libro", "mark", "bis", "notas", "date"};
    /**
     * Target views for columnNames, in the same order; getView then rewrites several of them after
     * binding.
     */
    int[] viewIds =
            {R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap,
                    R.id.ver_book, R.id.ver_mark, R.id.ver_bis, R.id.ver_nota, R.id.note_date};
    private ListView listView;
    /**
     * Created in onCreate after the loader starts; onLoadFinished and onLoaderReset swap its
     * cursor, so results must not arrive before it exists.
     */
    private VerseCursorAdapter adapter;
    /**
     * The activity itself, kept to reach LoaderManager from inner listeners.
     */
    private AppCompatActivity host;
    public Context context;
    /**
     * Reassigned on every getView call, so they only point at the row bound last; click handlers
     * look up views in the clicked row instead of using these.
     */
    private TextView verseIdView, verseText, verseNumView, markView, chapterView, bookView,
            bookIdView, bisView;
    private SharedPreferences prefs;
    /**
     * Passed to appHelper.translate for both book names and verse text in getView.
     */
    private String languageCode;
    /**
     * White overlay added on top of the content view in onCreate and hidden on each load finish.
     */
    private RelativeLayout loadingLayout;
    private BibleDatabase verseStore;
    private TextView toolbarTitle;
    /**
     * whiteColor doubles as the "unmarked" test in onCreateContextMenu; fontSize 0 (the preference
     * default) means keep the layout's text sizes.
     */
    int markColor, whiteColor, fontSize;
    /**
     * Set in getView from a view's pixel size divided by scaledDensity, giving sp.
     */
    float numberTextSp, verseTextSp;
    /**
     * Replaced by each showMarkSheet call; zabiatharHittite dismisses the latest one.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Built at field initialisation with the activity, before onCreate has run.
     */
    private VerseNoteDialog noteHelper = new VerseNoteDialog(this);
    private final AppHelper appHelper = AppHelper.instance;
    private final AnalyticsTracker tracker = AnalyticsTracker.instance;

    @Override
    public void onBackPressed() {
        // Slide transition on back pressed
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * Every action works on the row the menu was opened for, reading its data from the texts
     * getView left in it, so ver_book holds the translated name and ver_chap already ends with
     * ":".
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // The cast holds because only listView is registered for context menus, and the overflow
        // icon's menu also resolves through the list.
        AdapterView.AdapterContextMenuInfo info;
        info
                = (AdapterView.AdapterContextMenuInfo)
                item.getMenuInfo();
        // The ListView's position, which counts the header title as position 0; it is handed to
        // showMarkSheet and later turned back into a row view.
        int position = info.position;
        // Assumes each row layout's root is a RelativeLayout.
        RelativeLayout verseRow = (RelativeLayout)
                info.targetView;

        TextView rowIdView = verseRow.findViewById(R.id.ver_id);
        TextView rowNumView = verseRow.findViewById(R.id.ver_num);
        TextView rowTextView = verseRow.findViewById(R.id.ver_texto);
        TextView rowChapterView = verseRow.findViewById(R.id.ver_chap);
        TextView rowBookView = verseRow.findViewById(R.id.ver_book);
        TextView rowMarkView = verseRow.findViewById(R.id.ver_mark);
        String verse_id = String.valueOf(rowIdView.getText());
        String verse_num = String.valueOf(rowNumView.getText());
        String verse_chap = String.valueOf(rowChapterView.getText());
        String verse_text = String.valueOf(rowTextView.getText());
        String verse_book = String.valueOf(rowBookView.getText());
        String verse_marked = String.valueOf(rowMarkView.getText());
        // Built for every action, even ones that do not use it; with book "John", chapter text
        // "3:" and number "16" the first line reads "✝ John 3:16".
        String textToShare =
                "✝ " + verse_book + " "
                        + verse_chap + verse_num + "\n\n" +
                        "\"" + verse_text + "\"" + "\n\n" +
                        getResources().getString(R.string.title) +
                        "\n\n" +
                        "https://play.google.com/store/apps/details?id=" +
                        getPackageName();

        switch (item.getItemId()) {

            // The hidden id text must be numeric, since parseInt throws on anything else.
            case R.id.note: {
                // Open the dialog used to edit notes
                noteHelper.showVerseDialog(Integer.parseInt(verse_id));
                return true;
            }

            // Uses the older text clipboard API; the confirmation only shows when a clipboard
            // service was returned.
            case R.id.copy: {
                // Copy text to clipboard
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(textToShare);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            }

            // The boolean from toggleFavorite picks between the fav_ok and fav_ok_del messages;
            // the reload then refreshes the rows.
            case R.id.fav: {
                // Toggle favorite
                if (verseStore.toggleFavorite(verse_id)) {
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            }

            // Targets one messaging app by package; onCreateContextMenu only shows this item when
            // appHelper reports that app installed, since startActivity throws if nothing handles
            // the intent.
            case R.id.whats: {
                // Share to WhatsApp
                Intent whatsappShareIntent = new Intent();
                whatsappShareIntent.setAction(Intent.ACTION_SEND);
                whatsappShareIntent.setPackage("com.whatsapp");
                whatsappShareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                whatsappShareIntent.setType("text/plain");
                startActivity(whatsappShareIntent);
                return true;
            }

            // A mark value of "0" opens the colour sheet; any other value clears the mark to 0 and
            // fades the row from its current colour to white over 300 ms.
            case R.id.mark: {
                // getView sets rows with setBackgroundColor, which leaves a ColorDrawable here.
                ColorDrawable colorDrawable = (ColorDrawable) verseRow.getBackground();
                int rowColor = colorDrawable.getColor();
                if (verse_marked.equals("0")) {
                    // Show color sheet
                    showMarkSheet(verse_id, position);
                } else {
                    verseStore.setMark(verse_id, 0);
                    appHelper.animateBackground(context, verseRow, rowColor, whiteColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // Runs in both branches, so the list also reloads when only the sheet was opened.
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            }

            // Unlike the single-app share, this lets the user pick any app that accepts plain
            // text.
            case R.id.share: {
                // Share chooser
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().
                        getString(R.string.share)));
                return true;
            }

            default:
                // Unhandled ids go to the framework default, which returns false.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Order matters: views and action bar come first, loader 112 starts before verseStore,
     * listView and adapter exist, and the adapter is attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.neither_israel);
        context = NotesActivity.this;
        host = NotesActivity.this;
        // Window styling comes from appHelper and must run after setContentView.
        appHelper.styleWindow(this, getWindow());
        // The action bar's custom view carries toolbarTitle.
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // Inflate the custom toolbar layout
            View customToolbar = LayoutInflater.from(this).
                    inflate(R.layout.shoulder_hear, null);
            toolbarTitle = customToolbar.findViewById(R.id.toolbar_title);
            actionbar.setCustomView(customToolbar);
            actionbar.setDisplayShowCustomEnabled(true);
        }

        // The tracker singleton may be null, so screen tracking is skipped then.
        if (tracker != null) {
            tracker.trackScreen(this, "Notes");
        }

        // toolbarTitle is only assigned inside the action bar block above.
        toolbarTitle.setText(getResources().getString(R.string.notes));
        prefs = appHelper.getPrefs(context);
        languageCode = appHelper.getLanguage(context);
        // A stored size above 0 overrides row text sizes in getView.
        fontSize = prefs.getInt("fontSize", 0);
        LoaderManager.getInstance(this).initLoader(112, null, this);
        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);
        // Opened here and closed in onDestroy; getView, the menus and zabiatharHittite all query
        // or write through it.
        verseStore = new BibleDatabase(this);
        verseStore.open();
        listView = findViewById(R.id.versiculosList);

        // A full-screen white layer that hides the list until the first load arrives.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // The same spinner serves as the list's empty view, so the ListView toggles its visibility
        // while the adapter has no rows.
        ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        spinner.setLayoutParams(params);
        spinner.setIndeterminate(true);
        listView.setEmptyView(spinner);

        // Add the ProgressBar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(spinner, layoutParams);
        ViewGroup layout = findViewById(android.R.id.content);
        // Added last to the content root, so it draws above the activity layout.
        layout.addView(loadingLayout);

        // Header title row; its padding converts 15 dp to pixels for the current screen.
        TextView textView = new TextView(this);
        String title = getResources().getString(R.string.notes);
        textView.setText(title);
        textView.setTextSize(34);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        textView.setPadding(appHelper.dpToPx(context, 15),
                appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        textView.setGravity(Gravity.START);
        // A TextView made in code has no layout params yet, so the else branch normally runs.
        AbsListView.LayoutParams  params_ = (AbsListView.LayoutParams) textView.getLayoutParams();
        if (params_ != null) {
            params_.width = AbsListView.LayoutParams.MATCH_PARENT;
            params_.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            // no layout params yet, so create new ones
            params_ = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // put the new params back where they belong (*after* possibly creating new ones!)
        textView.setLayoutParams(params_);
        // add it to the head view of the list view
        listView.addHeaderView(textView, null, false);

        // Create a new Adapter
        adapter = new VerseCursorAdapter(this, R.layout.uncle_synagogues, null,
                columnNames, viewIds, 0) {
            // super.getView binds the cursor row into the views; everything after rewrites those
            // bound values, so each step here depends on seeing raw column text first.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View finalView = super.getView(position, convertView, parent);
                verseIdView = finalView.findViewById(R.id.ver_id);
                verseText = finalView.findViewById(R.id.ver_texto);
                verseNumView = finalView.findViewById(R.id.ver_num);
                markView = finalView.findViewById(R.id.ver_mark);
                chapterView = finalView.findViewById(R.id.ver_chap);
                bookView = finalView.findViewById(R.id.ver_book);
                bookIdView = finalView.findViewById(R.id.book_id);
                final ImageView overflow = finalView.findViewById(R.id.ver_menu);
                bisView = finalView.findViewById(R.id.ver_bis);
                // Right after binding, ver_book holds the numeric book id. It must be parsed and
                // copied into book_id before the setText below overwrites it with the name.
                int bookId = Integer.parseInt(bookView.getText().toString());
                // Looks up the book name by numeric id, then translates it into languageCode.
                String realBookTitle = verseStore.getBookName(bookId);
                String chapterId = chapterView.getText().toString();
                String fdBookTitle = appHelper.translate(realBookTitle, languageCode);
                // The verse text is translated first and then parsed as HTML when set.
                String translatedText = appHelper.translate(verseText.getText().toString(), languageCode);
                String bis = String.valueOf(bisView.getText());
                String marked = String.valueOf(markView.getText());
                bookIdView.setText(bookView.getText().toString());
                verseText.setText(Html.fromHtml(translatedText));
                bookView.setText(fdBookTitle);
                // Chapter "3" becomes "3:" so the verse number shown next reads as "3:16"; the row
                // click later strips the colon again.
                chapterView.setText(chapterId + ":");
                // Set marked verses highlight according to DB
                int markColorFinal = Integer.parseInt(marked);
                // The mark column holds "0" for none, "1" for the default mark colour, or a stored
                // colour int; for example "1" becomes markColor and a colour saved by
                // zabiatharHittite is used unchanged.
                if (markColorFinal == 1) {
                    markColorFinal = markColor;
                }
                // Tests the text "0" rather than the parsed int, with the same result for stored
                // values.
                finalView.setBackgroundColor((marked.equals("0")) ? whiteColor : markColorFinal);
                // Mark colours are light by day and night alike, so a marked row's texts stay dark.
                int rowText = marked.equals("0") ? getResources().getColor(R.color.colorBlack) : Color.BLACK;
                verseText.setTextColor(rowText);
                ((TextView) finalView.findViewById(R.id.ver_nota)).setTextColor(rowText);
                ((TextView) finalView.findViewById(R.id.note_date)).setTextColor(rowText);
                // Both branches set the typeface because convertView rows are reused and would
                // otherwise keep a previous row's italics.
                if (bis.equals("1")) {
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }
                // Pixels over scaledDensity gives sp: 48 px at a scaledDensity of 3.0 yields 16
                // sp.
                verseTextSp = verseText.getTextSize()
                        / getResources().getDisplayMetrics().scaledDensity;
                numberTextSp = bookView.getTextSize()
                        / getResources().getDisplayMetrics().scaledDensity;
                // Adjust size of the views if text size Preference is set
                if (fontSize > 0) {
                    // Book, chapter and number are drawn 2 sp larger than the verse text; fontSize
                    // 18 gives 20 sp labels and 18 sp text.
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }
                // Reads from the clicked row, not the shared fields, since those point at
                // whichever row was bound last.
                finalView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView verseNumView = view.findViewById(R.id.ver_num);
                        TextView bookView = view.findViewById(R.id.ver_book);
                        TextView chapterView = view.findViewById(R.id.ver_chap);
                        TextView bookIdView = view.findViewById(R.id.book_id);
                        // This is the translated display name that getView placed in ver_book.
                        String bookName = bookView.getText().toString();
                        // stripNonDigits drops the ":" appended in getView, so "3:" becomes 3.
                        int chapterNum =
                                Integer.parseInt(
                                        appHelper.stripNonDigits(chapterView.getText().toString()));
                        // Uses the book_id copy, because ver_book no longer holds a number.
                        int bookNum = Integer.parseInt(bookIdView.getText().toString());
                        int verseNum = Integer.parseInt(verseNumView.getText().toString());
                        // The chapter count for the book is passed on with the position; the last
                        // argument is 0.
                        int chapterCount = verseStore.getChapterCount(bookNum);
                        appHelper.openChapter(context,
                                bookName, chapterNum, bookNum, verseNum, chapterCount, 0);
                    }
                });
                // openContextMenu on the icon bubbles up to the ListView, which supplies the row's
                // AdapterContextMenuInfo used by both menu callbacks.
                overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Context menu for each verse
                        openContextMenu(v);
                    }
                });
                return finalView;
            }
        };

        // bind the adapter to the listview
        listView.setAdapter(adapter);
        // Long-pressing a row also opens the same context menu.
        this.registerForContextMenu(listView);
        // Marks the tapped row selected and reloads the cursor.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView AdapterView, View view, final int position, long id) {
                // Each row is expected to contain a ver_holder layout.
                RelativeLayout verseHolder = view.findViewById(R.id.ver_holder);
                TextView verseIdView = verseHolder.findViewById(R.id.ver_id);
                view.setSelected(true);

                // Reload cursor
                LoaderManager.getInstance(host).restartLoader(112, null, NotesActivity.this);
            }
        });
    }

    /**
     * Builds the per-verse menu each time it opens, so its titles reflect the row's current
     * favorite and mark state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.stayed_dwellest, menu);
        MenuItem item = menu.findItem(R.id.fav);
        MenuItem item2 = menu.findItem(R.id.mark);
        MenuItem item3 = menu.findItem(R.id.whats);
        MenuItem item4 = menu.findItem(R.id.listen);
        // targetView is the row the menu is for, whether opened by long press or by the overflow
        // icon.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout verseRow = (RelativeLayout) info.targetView;
        final TextView rowIdView = verseRow.findViewById(R.id.ver_id);
        final String verse_id = String.valueOf(rowIdView.getText());
        // The listen, share-as-image and Facebook items are hidden in this list in every case.
        item4.setVisible(false);
        menu.findItem(R.id.share_as_img).setVisible(false);
        menu.findItem(R.id.face).setVisible(false);
        // Matches the check the share action relies on, keeping the item hidden when the target
        // app is absent.
        if (appHelper.isWhatsAppInstalled(context)) {
            item3.setVisible(true);
        } else {
            item3.setVisible(false);
        }
        // Only the remove title is set here; otherwise the title from the menu XML stays.
        if (verseStore.isFavorite(verse_id)) {
            item.setTitle(getResources().getText(R.string.fav_del));
        }
        ColorDrawable colorDrawable = (ColorDrawable) verseRow.getBackground();
        // getView paints unmarked rows whiteColor, so any other background counts as marked and
        // gets the remove title.
        if (colorDrawable.getColor() == whiteColor) {
            item2.setTitle(getResources().getText(R.string.mark));
        } else {
            item2.setTitle(getResources().getText(R.string.mark_del));
        }

    }

    /**
     * Closes the database opened in onCreate before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        verseStore.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's up arrow just finishes this screen; super is still called afterwards.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * prefs is set in onCreate, which always runs before the first onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Unset the ExtraData parameter
        prefs.edit().putString("ExtraData", "").apply();
        // Notes edited elsewhere (the note dialog opens the chapter) show when the list is back.
        LoaderManager.getInstance(host).restartLoader(112, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The sheet's buttons land in zabiatharHittite, which gets the verse id and list position back
     * from these keys. apply() updates the in-memory values at once, so zabiatharHittite sees them
     * even before the disk write ends.
     */
    public void showMarkSheet(String verseId, int position) {
        // Share the verse id and position through SharedPreferences
        SharedPreferences.Editor editor = prefs.edit();
        // The key names must match what zabiatharHittite reads, which falls back to "1" and 0 if
        // either is missing.
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.apply();
        // Inflated with no parent, so the sheet layout's root params apply only once it is set on
        // the dialog.
        View viewBottom =
                getLayoutInflater().inflate(R.layout.jesus_trespass,  null);
        // A new dialog on each call; the field keeps the latest so zabiatharHittite can dismiss
        // it.
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(viewBottom);
        bottomSheet.show();
    }

    /**
     * Runs after every restart of loader 112, not only the first load.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hide the loading indicator and show a message when there are no notes
        loadingLayout.setVisibility(View.INVISIBLE);
        // swapCursor leaves the old cursor open; the CursorLoader owns and closes it.
        adapter.swapCursor(data);
        // Runs on every reload, so removing the last note shows the message again.
        if (data.getCount() == 0) {
            appHelper.showMessage(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().
                            getText(R.string.notes_empty)), "LONG");
        }
    }

    /**
     * Ignores id and args; the null projection, selection and sort ask the provider for every row
     * and column at LebanonInheritance.notsUri, which must include every name in columnNames.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, LebanonInheritance.notsUri,
                null, null, null, null);
    }

    /**
     * Drops the adapter's reference before the loader closes its cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Public with a View parameter so the sheet's layout can name it as a click handler; the
     * button id picks the colour, and unknown ids skip the switch yet still reload and dismiss.
     */
    public void zabiatharHittite(View button) {
        int clickId = button.getId();
        String verseId = prefs.getString("ver_id_color", "1");
        // Position comes from the context menu and counts the header row, matching what
        // getViewByPosition is given.
        int position = prefs.getInt("ver_position_color", 0);
        final View verseRow = appHelper.getViewByPosition(position, listView);

        // Ten mark colours are read from resources on each call, one per button id in the switch.
        int colorMarkGray = getResources().getColor(R.color.jfathersTabernacle);
        int colorMarkBlue = getResources().getColor(R.color.fspeedilyGoldsmith);
        int colorMarkGreen = getResources().getColor(R.color.cworshipethCharge);
        int colorMarkSkyblue = getResources().getColor(R.color.gdeceivedMoreover);
        int colorMarkMarineblue = getResources().getColor(R.color.tregardedObtained);
        int colorMarkPink = getResources().getColor(R.color.pignoranceTestimony);
        int colorMarkYellow = getResources().getColor(R.color.faccomplishedQuestions);
        int colorMarkOrange = getResources().getColor(R.color.sanotherHittites);
        int colorMarkViolet = getResources().getColor(R.color.mjealousyJohanan);
        int colorMarkBrown = getResources().getColor(R.color.ksatisfiedSaith);

        switch (clickId) {
            case R.id.gray: {
                // Every case follows this shape: setMark stores the colour int, which getView
                // later reads back from the mark column; true fades the row from white to the
                // colour and shows mark_ok.
                if (verseStore.setMark(verseId, colorMarkGray)) {
                    appHelper.animateBackground(context, verseRow, whiteColor,
                            colorMarkGray, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(
                                    R.string.mark_ok)), "SHORT");
                } else {
                    // A false result from setMark fades the row from the colour back to white,
                    // with no message.
                    appHelper.animateBackground(context, verseRow, colorMarkGray,
                            whiteColor, 300, 0);
                }
                break;
            }
            case R.id.violet: {
                if (verseStore.setMark(verseId, colorMarkViolet)) {
                    appHelper.animateBackground(context, verseRow, whiteColor,
                            colorMarkViolet, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(
                                    R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, verseRow, colorMarkViolet,
                            whiteColor, 300, 0);
                }
                break;
            }
            case R.id.brown: {
                if (verseStore.setMark(verseId, colorMarkBrown)) {
                    appHelper.animateBackground(context, verseRow, whiteColor,
                            colorMarkBrown, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(
                                    R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, verseRow, colorMarkBrown,
                            whiteColor, 300, 0);
                }
                break;
            }
            case R.id.green: {
                if (verseStore.setMark(verseId, colorMarkGreen)) {
                    appHelper.animateBackground(context, verseRow, whiteColor,
                            colorMarkGreen, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(
                                    R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, verseRow, colorMarkGreen,
                            whiteColor, 300, 0);
                }
                break;
            }
            case R.id.skyblue: {
                if (verseStore.setMark(verseId, colorMarkSkyblue)) {
                    appHelper.animateBackground(context, verseRow, whiteColor,
                            colorMarkSkyblue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(
                                    R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, verseRow, colorMarkSkyblue,
                            whiteColor, 300, 0);
                }
                break;
            }
            case R.id.marineblue: {
                if (verseStore.setMark(verseId, colorMarkMarineblue)) {
                    appHelper.animateBackground(context, verseRow, whiteColor,
                            colorMarkMarineblue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(
                                    R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, verseRow, colorMarkMarineblue,
                            whiteColor, 300, 0);
                }
                break;
            }
            case R.id.yellow: {
                if (verseStore.setMark(verseId, colorMarkYellow)) {
                    appHelper.animateBackground(context, verseRow, whiteColor,
                            colorMarkYellow, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(
                                    R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, verseRow, colorMarkYellow,
                            whiteColor, 300, 0);
                }
                break;
            }
            case R.id.orange: {
                if (verseStore.setMark(verseId, colorMarkOrange)) {
                    appHelper.animateBackground(context, verseRow, whiteColor,
                            colorMarkOrange, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(
                                    R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, verseRow, colorMarkOrange,
                            whiteColor, 300, 0);
                }
                break;
            }
            case R.id.pink: {
                if (verseStore.setMark(verseId, colorMarkPink)) {
                    appHelper.animateBackground(context, verseRow, whiteColor,
                            colorMarkPink, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(
                                    R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, verseRow, colorMarkPink,
                            whiteColor, 300, 0);
                }
                break;
            }
            // Same pattern as the gray case, using the blue mark colour.
            case R.id.blue: {
                if (verseStore.setMark(verseId, colorMarkBlue)) {
                    appHelper.animateBackground(context, verseRow, whiteColor,
                            colorMarkBlue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(
                                    R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, verseRow, colorMarkBlue,
                            whiteColor, 300, 0);
                }
                break;
            }
        }
        // Mark button selected
        button.setSelected(true);
        // Reload cursor
        LoaderManager.getInstance(host).restartLoader(112, null, this);
        // Dismiss sheet
        if (bottomSheet != null) {
            // bottomSheet stays null if no sheet has been shown by this activity.
            bottomSheet.dismiss();
        }
    }

}
