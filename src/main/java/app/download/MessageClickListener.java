/*
 * Click handler for one message in the offline list that replaces the list with that message's
 * detail view inside the activity's contentLayout. It records the summary on the activity, then
 * builds the view top to bottom: a back button, a subject header, a sender and date line, an
 * optional suspicious-message banner, and the body or a placeholder. The back button uses
 * OfflineActionListener kind 1, which clears the summary and rebuilds the list, so the two
 * listeners switch the screen between list and detail.
 */
package app.download;

import kotlin.jvm.internal.Intrinsics;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.ralvotec.android.HorsLigneActivity;
import cloud.ralvotec.android.R;

import content.ContextCompat;

import org.json.JSONObject;

/**
 * resume is the message summary (objet, expediteur, date, alerte), and content is the stored
 * message whose "texte" holds the body. content may be null when no body was saved.
 */
public final class MessageClickListener implements View.OnClickListener {
    public final HorsLigneActivity activity;
    public final JSONObject resume;
    public final JSONObject content;

    public MessageClickListener(HorsLigneActivity horsLigneActivity, JSONObject resume, JSONObject content) {
        this.activity = horsLigneActivity;
        this.resume = resume;
        this.content = content;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HorsLigneActivity horsLigneActivity = this.activity;
        Intrinsics.checkNotNullParameter(horsLigneActivity, "this$0");
        JSONObject resumeJson = this.resume;
        Intrinsics.checkNotNullParameter(resumeJson, "$resume");
        // Setting summary marks that a message is open. The back button's listener sets it back to
        // null before refreshing the list.
        horsLigneActivity.summary = resumeJson;
        ViewGroup viewGroup = horsLigneActivity.contentLayout;
        // contentLayout is a late-initialised property, so touching it before the activity has
        // created it throws, naming the property "contenu".
        if (viewGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contenu");
            throw null;
        }
        // Clearing first makes the detail view replace the list instead of being appended below
        // it.
        viewGroup.removeAllViews();
        View.OnClickListener backListener = new OfflineActionListener(horsLigneActivity, 1);
        Button button = new Button(horsLigneActivity);
        button.setText(horsLigneActivity.getString(R.string.retour_liste));
        button.setAllCaps(false);
        button.setStateListAnimator(null);
        button.setTextSize(15.0f);
        button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.accent));
        TypedValue typedValue = new TypedValue();
        // Resolving the theme's selectableItemBackground gives the button the theme's standard
        // press feedback instead of a filled button background.
        horsLigneActivity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        button.setBackgroundResource(typedValue.resourceId);
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_retour, 0, 0, 0);
        button.setCompoundDrawablePadding(horsLigneActivity.dpToPx(4));
        // A minWidth of 0 with 4dp start and 10dp end padding lets the button shrink to its icon
        // and text rather than the default minimum button width.
        button.setMinWidth(0);
        button.setPaddingRelative(horsLigneActivity.dpToPx(4), 0, horsLigneActivity.dpToPx(10), 0);
        button.setOnClickListener(backListener);
        ViewGroup container = horsLigneActivity.contentLayout;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contenu");
            throw null;
        }
        // -2 is WRAP_CONTENT for both width and height, so the button sits at its natural size at
        // the start of the layout.
        container.addView(button, new LinearLayout.LayoutParams(-2, -2));
        String subject = resumeJson.optString("objet");
        // optString returns an empty string for a missing key, so a missing or empty subject both
        // show the sans_objet text.
        if (subject.length() == 0) {
            subject = horsLigneActivity.getString(R.string.sans_objet);
        }
        Intrinsics.checkNotNullExpressionValue(subject, "ifEmpty(...)");
        horsLigneActivity.addSectionHeader(subject, false);
        String sender = resumeJson.optString("expediteur");
        String date = resumeJson.optString("date");
        Intrinsics.checkNotNullExpressionValue(date, "optString(...)");
        // Sender and formatted date go on two lines of one block. A missing sender is not
        // replaced, so it yields an empty first line, for example "\n" followed by the date.
        HorsLigneActivity.addMessageText(horsLigneActivity, sender + "\n" + horsLigneActivity.formatDate(date), true, false, 4);
        // optBoolean is false when "alerte" is absent, so the warning banner only appears for
        // summaries that explicitly carry true.
        if (resumeJson.optBoolean("alerte")) {
            ViewGroup alertContainer = horsLigneActivity.contentLayout;
            if (alertContainer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("contenu");
                throw null;
            }
            LinearLayout linearLayout = new LinearLayout(horsLigneActivity);
            linearLayout.setOrientation(0);
            linearLayout.setBackgroundResource(R.drawable.fond_alerte);
            linearLayout.setPaddingRelative(horsLigneActivity.dpToPx(13), horsLigneActivity.dpToPx(8), horsLigneActivity.dpToPx(10), horsLigneActivity.dpToPx(8));
            ImageView imageView = new ImageView(horsLigneActivity);
            imageView.setImageResource(R.drawable.ic_alerte);
            // The value 2 hides the icon from accessibility services, because the text beside it
            // already carries the warning.
            imageView.setImportantForAccessibility(2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(horsLigneActivity.dpToPx(18), horsLigneActivity.dpToPx(18));
            layoutParams.topMargin = horsLigneActivity.dpToPx(1);
            layoutParams.setMarginEnd(horsLigneActivity.dpToPx(8));
            linearLayout.addView(imageView, layoutParams);
            TextView textView = new TextView(linearLayout.getContext());
            textView.setText(horsLigneActivity.getString(R.string.alerte_suspect));
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.alerte));
            textView.setTextSize(15.0f);
            textView.setLineSpacing(0.0f, 1.25f);
            // Zero width with weight 1 makes the text take all width left after the 18dp icon and
            // its 8dp end margin, so long warnings wrap instead of overflowing.
            linearLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
            alertContainer.addView(linearLayout, horsLigneActivity.createMarginParams(6, 8));
        }
        JSONObject contentJson = this.content;
        // A null content shows corps_non_enregistre, while a stored message with an empty or
        // missing "texte" shows corps_vide. This keeps "body not saved" distinct from "body
        // empty".
        if (contentJson == null) {
            String string = horsLigneActivity.getString(R.string.corps_non_enregistre);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            HorsLigneActivity.addMessageText(horsLigneActivity, string, true, false, 4);
        } else {
            String body = contentJson.optString("texte");
            if (body.length() == 0) {
                body = horsLigneActivity.getString(R.string.corps_vide);
            }
            Intrinsics.checkNotNullExpressionValue(body, "ifEmpty(...)");
            HorsLigneActivity.addMessageText(horsLigneActivity, body, false, true, 2);
        }
    }
}
