/*
 * Builds a read-only offline screen from a JSON snapshot that OfflineStore returns, drawing
 * everything in code into one vertical layout inside a ScrollView. onCreate creates that layout,
 * stores it in contentLayout, loads the snapshot into cachedData and calls refreshList.
 * refreshList clears the layout and appends headers, text, one row per mail and a closing button
 * through the add helpers. Every add helper needs contentLayout already set and throws otherwise,
 * so onCreate must assign it before the first refresh. attachBaseContext picks the night mode from
 * a stored preference before creation, and onStop finishes the activity.
 */
package cloud.ralvotec.android;

import core.InsetsControllerImpl20;
import core.InsetsControllerImpl30;
import core.InsetsListener;
import core.ViewInsetsCompat;
import core.WindowInsetsControllerCompat;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import kotlin.text.StringsKt;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

import app.download.BackPressCallback;
import app.download.OfflineActionListener;
import app.download.OfflineStore;
import app.download.MessageClickListener;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import appcompat.AppCompatActivity;
import appcompat.AppCompatDelegate;
import appcompat.AppCompatDelegateImpl;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import content.ContextCompat;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

public final class HorsLigneActivity extends AppCompatActivity {
    /**
     * Root vertical layout that every helper appends to; it is null until onCreate assigns it.
     */
    public LinearLayout contentLayout;
    /**
     * Snapshot read in onCreate; null means no saved copy, and refreshList then shows only a
     * notice.
     */
    public JSONObject cachedData;
    public JSONObject summary;

    // Bits of defaultsMask mark the boolean parameters that fall back to false.
    public static void addMessageText(HorsLigneActivity activity, String text, boolean secondary, boolean selectable, int defaultsMask) {
        // Both callers in this class pass 4 with selectable already false, so this text is never
        // selectable; secondary text is 13sp in the secondary color, otherwise 15sp in the main
        // color.
        if ((defaultsMask & 2) != 0) {
            secondary = false;
        }
        if ((defaultsMask & 4) != 0) {
            selectable = false;
        }
        LinearLayout linearLayout = activity.contentLayout;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contenu");
            throw null;
        }
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), secondary ? R.color.texte_secondaire : R.color.texte));
        textView.setTextSize(secondary ? 13.0f : 15.0f);
        textView.setLineSpacing(0.0f, 1.25f);
        textView.setTextIsSelectable(selectable);
        // Full width and wrap-content height, with 6dp above and 8dp below.
        linearLayout.addView(textView, activity.createMarginParams(6, 8));
    }

    /**
     * Appends one mail as a clickable two-line row followed by a divider; mailData supplies the
     * shown fields, and cachedMessage, which may be null, is the stored full copy handed with
     * mailData to the click listener.
     */
    public final void addMailRow(final JSONObject mailData, final JSONObject cachedMessage) {
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(dpToPx(4), dpToPx(12), dpToPx(4), dpToPx(12));
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        // Resolves the theme's selectableItemBackground into typedValue.resourceId so the row
        // shows the standard touch feedback.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        linearLayout.setBackgroundResource(typedValue.resourceId);
        linearLayout.setOnClickListener(new MessageClickListener(this, mailData, cachedMessage));
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(0);
        // Horizontal top line; gravity 16 centers its children vertically.
        linearLayout2.setGravity(16);
        TextView textView = new TextView(this);
        String senderName = mailData.optString("expediteur");
        Intrinsics.checkNotNullExpressionValue(senderName, "optString(...)");
        // The display name is the part before the first '<', trimmed of whitespace and then of
        // surrounding double quotes, so "\"Name\" <...>" becomes Name; with no '<' the whole
        // string is used.
        int bracketIndex = StringsKt.indexOf(senderName, "<", 0, false);
        String namePart = senderName;
        if (bracketIndex != -1) {
            namePart = senderName.substring(0, bracketIndex);
            Intrinsics.checkNotNullExpressionValue(namePart, "substring(...)");
        }
        String trimmed = StringsKt.trim(namePart).toString();
        char[] trimChars = {'\"'};
        Intrinsics.checkNotNullParameter(trimmed, "<this>");
        // Strip surrounding double quotes from the display name.
        int length = trimmed.length() - 1;
        // i advances past leading quotes, then startFound switches to moving length back past
        // trailing quotes; for ""Ana" i stops at 2 and length at 4, giving subSequence(2, 5) =
        // Ana.
        int i = 0;
        boolean startFound = false;
        while (i <= length) {
            boolean isQuote = ArraysKt.contains(trimChars, trimmed.charAt(!startFound ? i : length));
            if (startFound) {
                if (!isQuote) {
                    break;
                } else {
                    length--;
                }
            } else if (isQuote) {
                i++;
            } else {
                startFound = true;
            }
        }
        String string = trimmed.subSequence(i, length + 1).toString();
        // If only quotes remained, the result is empty and the row falls back to the full raw
        // sender string, address part included.
        if (string.length() != 0) {
            senderName = string;
        }
        textView.setText(senderName);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), mailData.optBoolean("alerte") ? R.color.alerte : R.color.texte));
        // Unread mail ("lu" false) is bold; a missing flag defaults to true, so it is drawn as
        // read.
        textView.setTypeface(textView.getTypeface(), mailData.optBoolean("lu", true) ? 0 : 1);
        textView.setTextSize(15.0f);
        textView.setMaxLines(1);
        // Zero width with weight 1 lets the name take the space left by the icon and the date, cut
        // to one line.
        linearLayout2.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        if (mailData.optBoolean("alerte")) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.ic_alerte);
            imageView.setContentDescription(getString(R.string.alerte_icone));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(18), dpToPx(18));
            layoutParams.setMarginStart(dpToPx(6));
            layoutParams.setMarginEnd(dpToPx(6));
            linearLayout2.addView(imageView, layoutParams);
        }
        TextView textView2 = new TextView(this);
        String date = mailData.optString("date");
        Intrinsics.checkNotNullExpressionValue(date, "optString(...)");
        // The date text comes from formatDate, so a value it cannot parse is shown as stored.
        textView2.setText(formatDate(date));
        textView2.setTextColor(ContextCompat.getColor(textView2.getContext(), R.color.texte_secondaire));
        textView2.setTextSize(12.0f);
        linearLayout2.addView(textView2);
        linearLayout.addView(linearLayout2);
        TextView textView3 = new TextView(this);
        String subject = mailData.optString("objet");
        // optString returns an empty string for a missing key, so absent and empty subjects both
        // get the placeholder.
        if (subject.length() == 0) {
            subject = getString(R.string.sans_objet);
        }
        textView3.setText(subject);
        textView3.setTextColor(ContextCompat.getColor(textView3.getContext(), R.color.texte));
        textView3.setTextSize(14.0f);
        textView3.setMaxLines(2);
        linearLayout.addView(textView3);
        // A null cache means only the list entry was saved, so the row adds a note saying so.
        if (cachedMessage == null) {
            TextView textView4 = new TextView(this);
            textView4.setText(getString(R.string.non_enregistre));
            textView4.setTextColor(ContextCompat.getColor(textView4.getContext(), R.color.texte_secondaire));
            textView4.setTextSize(12.0f);
            linearLayout.addView(textView4);
        }
        LinearLayout linearLayout3 = this.contentLayout;
        if (linearLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contenu");
            throw null;
        }
        linearLayout3.addView(linearLayout);
        LinearLayout linearLayout4 = this.contentLayout;
        if (linearLayout4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contenu");
            throw null;
        }
        View view = new View(this);
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.separateur));
        // One-pixel divider at match-parent width after every row.
        linearLayout4.addView(view, new LinearLayout.LayoutParams(-1, 1));
    }

    public final LinearLayout.LayoutParams createMarginParams(int topDp, int bottomDp) {
        // -1 and -2 are match-parent width and wrap-content height; margins are converted from dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = dpToPx(topDp);
        layoutParams.bottomMargin = dpToPx(bottomDp);
        return layoutParams;
    }

    public final int dpToPx(int dp) {
        // Truncates rather than rounds: 6dp at density 2.75 gives 16.5, so 16px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final String formatDate(String dateStr) {
        // Expects an ISO-8601 timestamp with an offset, formatted by DateUtils with the flags
        // shown; any exception returns the input unchanged, so an empty string stays empty.
        try {
            Instant instant = OffsetDateTime.parse(dateStr).toInstant();
            String formatted = DateUtils.formatDateTime(this, instant.toEpochMilli(), 65553);
            Intrinsics.checkNotNull(formatted);
            return formatted;
        } catch (Exception ignored) {
            return dateStr;
        }
    }

    /**
     * Rebuilds the whole screen from cachedData on each call; removeAllViews comes first so
     * repeated calls do not stack duplicate rows.
     */
    public final void refreshList() {
        LinearLayout linearLayout = this.contentLayout;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contenu");
            throw null;
        }
        linearLayout.removeAllViews();
        JSONObject data = this.cachedData;
        String string = getString(R.string.hors_ligne_ecran);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        addSectionHeader(string, false);
        // Without a snapshot the screen stops after the notice, with no mail rows and no button.
        if (data == null) {
            String string2 = getString(R.string.pas_de_copie);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            addMessageText(this, string2, true, false, 4);
            return;
        }
        // A missing "maj" reads as 0, so the relative time is measured from the epoch; 60000 sets
        // a one-minute resolution.
        long updatedAt = data.optLong("maj");
        String accountName = data.optString("compte");
        if (accountName.length() == 0) {
            accountName = "Postella";
        }
        String string3 = getString(R.string.maj, accountName, DateUtils.getRelativeTimeSpanString(updatedAt, System.currentTimeMillis(), 60000L));
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        addMessageText(this, string3, true, false, 4);
        // Collects the stored full messages, skipping entries that are not objects; a missing
        // array gives an empty range.
        JSONArray messages = data.optJSONArray("messages");
        IntRange indices = RangesKt.until(0, messages != null ? messages.length() : 0);
        ArrayList arrayList = new ArrayList();
        IntIterator it = indices.iterator();
        while (it.hasNext()) {
            JSONObject message = messages != null ? messages.optJSONObject(it.nextInt()) : null;
            if (message != null) {
                arrayList.add(message);
            }
        }
        // Sized from the message count, with a floor of 16.
        int capacity = MapsKt.mapCapacity(arrayList.size());
        if (capacity < 16) {
            capacity = 16;
        }
        // Cached full messages, keyed by id.
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            // A missing id reads as 0; a repeated id keeps the later object but the first
            // insertion position.
            linkedHashMap.put(Long.valueOf(((JSONObject) next).optLong("id")), next);
        }
        // Each "liste" entry becomes a row in list order, paired with the cached message of the
        // same id or null; a repeated entry is drawn twice, and the seen ids let the leftover pass
        // exclude them.
        JSONArray listEntries = data.optJSONArray("liste");
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        int length = listEntries != null ? listEntries.length() : 0;
        for (int index = 0; index < length; index++) {
            Intrinsics.checkNotNull(listEntries);
            JSONObject entry = listEntries.optJSONObject(index);
            if (entry != null) {
                linkedHashSet.add(Long.valueOf(entry.optLong("id")));
                addMailRow(entry, (JSONObject) linkedHashMap.get(Long.valueOf(entry.optLong("id"))));
            }
        }
        // Cached messages that no longer appear in the list get their own section.
        Iterable cachedMessages = linkedHashMap.values();
        ArrayList arrayList2 = new ArrayList();
        Iterator it3 = cachedMessages.iterator();
        while (it3.hasNext()) {
            Object next2 = it3.next();
            // Only messages whose id never appeared in "liste" are kept, in the map's insertion
            // order.
            if (!linkedHashSet.contains(Long.valueOf(((JSONObject) next2).optLong("id")))) {
                arrayList2.add(next2);
            }
        }
        if (!arrayList2.isEmpty()) {
            String string4 = getString(R.string.autres_messages);
            Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
            addSectionHeader(string4, true);
            Iterator it4 = arrayList2.iterator();
            while (it4.hasNext()) {
                JSONObject extraMessage = (JSONObject) it4.next();
                // The full message serves as both row data and cached copy, so these rows never
                // show the not-saved note.
                addMailRow(extraMessage, extraMessage);
            }
        }
        // Added last with a 24dp top margin, below every row.
        Button button = new Button(this);
        button.setText(getString(R.string.oublier_copie));
        button.setOnClickListener(new OfflineActionListener(this, 0));
        LinearLayout linearLayout2 = this.contentLayout;
        if (linearLayout2 != null) {
            linearLayout2.addView(button, createMarginParams(24, 0));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("contenu");
            throw null;
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Reads "theme" from the private "hors_ligne" preferences; the hash check is followed by
        // equals, so only the exact strings "sombre" and "clair" set darkTheme, and any other or
        // absent value leaves it null.
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        AppCompatDelegate delegate = getDelegate();
        Boolean darkTheme = null;
        String string = newBase.getSharedPreferences("hors_ligne", 0).getString("theme", null);
        if (string != null) {
            int hashCode = string.hashCode();
            if (hashCode == -896759068) {
                if (string.equals("sombre")) {
                    darkTheme = Boolean.TRUE;
                }
            } else if (hashCode == 94742593) {
                if (string.equals("clair")) {
                    darkTheme = Boolean.FALSE;
                }
            }
        }
        int nightMode;
        // 2, 1 and -1 are AppCompat's night-yes, night-no and follow-system modes, so null maps to
        // follow-system.
        if (Intrinsics.areEqual(darkTheme, Boolean.TRUE)) {
            nightMode = 2;
        } else if (Intrinsics.areEqual(darkTheme, Boolean.FALSE)) {
            nightMode = 1;
        } else {
            if (darkTheme != null) {
                throw new NoWhenBranchMatchedException();
            }
            nightMode = -1;
        }
        // The delegate is updated only when its stored mode differs; this runs before
        // super.attachBaseContext so the mode is set before the base context is attached.
        AppCompatDelegateImpl delegateImpl = (AppCompatDelegateImpl) delegate;
        if (delegateImpl.S != nightMode) {
            delegateImpl.S = nightMode;
            if (delegateImpl.O) {
                delegateImpl.k(true, true);
            }
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Night is detected by masking uiMode with 0x30 and comparing the result to 32, the
        // night-yes value.
        boolean darkMode = (getResources().getConfiguration().uiMode & 0x30) == 32;
        Window window = getWindow();
        getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController;
        // API 30 and above use the newer controller; both get light bar icons only in day mode so
        // the icons stay visible.
        if (Build.VERSION.SDK_INT >= 30) {
            insetsController = new InsetsControllerImpl30(window);
        } else {
            insetsController = new InsetsControllerImpl20(window);
        }
        boolean lightBars = !darkMode;
        insetsController.setAppearanceLightStatusBars(lightBars);
        insetsController.setAppearanceLightNavigationBars(lightBars);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(ContextCompat.getColor(scrollView.getContext(), R.color.fond));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(dpToPx(18), dpToPx(18), dpToPx(18), dpToPx(28));
        // Must be stored before refreshList runs, since every add helper throws while it is null.
        this.contentLayout = linearLayout;
        scrollView.addView(linearLayout);
        setContentView(scrollView);
        InsetsListener insetsListener = new InsetsListener(1);
        ViewInsetsCompat.setOnApplyWindowInsetsListener(scrollView, insetsListener);
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 1));
        // The snapshot is read once here; each later refreshList call redraws from this same
        // object.
        this.cachedData = OfflineStore.INSTANCE.readOffline(this);
        refreshList();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The activity ends whenever it stops, so it does not stay alive once hidden.
        finish();
    }

    /**
     * Bold header: 21sp with an 8dp top margin for the screen title, or 15sp with 22dp for a
     * subsection such as the leftover messages.
     */
    public final void addSectionHeader(String text, boolean subsection) {
        LinearLayout linearLayout = this.contentLayout;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contenu");
            throw null;
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.texte));
        textView.setTypeface(textView.getTypeface(), 1);
        textView.setTextSize(subsection ? 15.0f : 21.0f);
        linearLayout.addView(textView, createMarginParams(subsection ? 22 : 8, 6));
    }
}
