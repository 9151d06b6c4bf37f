package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lorvirex.earthquake.util.IntensityScaleView;
import com.lorvirex.earthquake.R;

/** Binding for the events_live_sheet layout: the live map's bottom sheet: current event and its ETA, last Talnovik alert, recent alerts and events. */
public final class EventsLiveSheetBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final View liveIndicator;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final MaterialButton infoButton;

  @NonNull
  public final TextView eventIdText;

  @NonNull
  public final TextView magnitudeBadge;

  @NonNull
  public final LinearLayout eventDetailsLayout;

  @NonNull
  public final TextView eventMagnitudeText;

  @NonNull
  public final TextView eventDepthText;

  @NonNull
  public final TextView eventDateText;

  @NonNull
  public final TextView eventDistanceText;

  @NonNull
  public final LinearLayout alertLayout;

  @NonNull
  public final TextView alertDescriptionText;

  @NonNull
  public final TextView alertDistanceText;

  @NonNull
  public final TextView etaText;

  @NonNull
  public final ProgressBar etaProgress;

  @NonNull
  public final IntensityScaleView intensityScale;

  @NonNull
  public final TextView alertClusterText;

  @NonNull
  public final TextView alertIntensityText;

  @NonNull
  public final TextView alertDateText;

  @NonNull
  public final LinearLayout safetyLayout;

  @NonNull
  public final MaterialCardView lastAlertCard;

  @NonNull
  public final ProgressBar lastAlertProgress;

  @NonNull
  public final TextView lastAlertText;

  @NonNull
  public final LinearLayout alertsSection;

  @NonNull
  public final MaterialButton alertsButton;

  @NonNull
  public final ProgressBar alertsProgress;

  @NonNull
  public final TextView alertsEmpty;

  @NonNull
  public final RecyclerView alertsList;

  @NonNull
  public final LinearLayout eventsSection;

  @NonNull
  public final MaterialButton eventsButton;

  @NonNull
  public final ProgressBar eventsLoading;

  @NonNull
  public final TextView eventsEmpty;

  @NonNull
  public final RecyclerView eventsList;

  private EventsLiveSheetBinding(@NonNull FrameLayout rootView, @NonNull NestedScrollView scrollView, @NonNull View liveIndicator, @NonNull TextView titleText, @NonNull MaterialButton backButton, @NonNull MaterialButton infoButton, @NonNull TextView eventIdText, @NonNull TextView magnitudeBadge, @NonNull LinearLayout eventDetailsLayout, @NonNull TextView eventMagnitudeText, @NonNull TextView eventDepthText, @NonNull TextView eventDateText, @NonNull TextView eventDistanceText, @NonNull LinearLayout alertLayout, @NonNull TextView alertDescriptionText, @NonNull TextView alertDistanceText, @NonNull TextView etaText, @NonNull ProgressBar etaProgress, @NonNull IntensityScaleView intensityScale, @NonNull TextView alertClusterText, @NonNull TextView alertIntensityText, @NonNull TextView alertDateText, @NonNull LinearLayout safetyLayout, @NonNull MaterialCardView lastAlertCard, @NonNull ProgressBar lastAlertProgress, @NonNull TextView lastAlertText, @NonNull LinearLayout alertsSection, @NonNull MaterialButton alertsButton, @NonNull ProgressBar alertsProgress, @NonNull TextView alertsEmpty, @NonNull RecyclerView alertsList, @NonNull LinearLayout eventsSection, @NonNull MaterialButton eventsButton, @NonNull ProgressBar eventsLoading, @NonNull TextView eventsEmpty, @NonNull RecyclerView eventsList) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.liveIndicator = liveIndicator;
    this.titleText = titleText;
    this.backButton = backButton;
    this.infoButton = infoButton;
    this.eventIdText = eventIdText;
    this.magnitudeBadge = magnitudeBadge;
    this.eventDetailsLayout = eventDetailsLayout;
    this.eventMagnitudeText = eventMagnitudeText;
    this.eventDepthText = eventDepthText;
    this.eventDateText = eventDateText;
    this.eventDistanceText = eventDistanceText;
    this.alertLayout = alertLayout;
    this.alertDescriptionText = alertDescriptionText;
    this.alertDistanceText = alertDistanceText;
    this.etaText = etaText;
    this.etaProgress = etaProgress;
    this.intensityScale = intensityScale;
    this.alertClusterText = alertClusterText;
    this.alertIntensityText = alertIntensityText;
    this.alertDateText = alertDateText;
    this.safetyLayout = safetyLayout;
    this.lastAlertCard = lastAlertCard;
    this.lastAlertProgress = lastAlertProgress;
    this.lastAlertText = lastAlertText;
    this.alertsSection = alertsSection;
    this.alertsButton = alertsButton;
    this.alertsProgress = alertsProgress;
    this.alertsEmpty = alertsEmpty;
    this.alertsList = alertsList;
    this.eventsSection = eventsSection;
    this.eventsButton = eventsButton;
    this.eventsLoading = eventsLoading;
    this.eventsEmpty = eventsEmpty;
    this.eventsList = eventsList;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsLiveSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsLiveSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.events_live_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsLiveSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.liveIndicator;
      View liveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicator == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.backButton;
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.infoButton;
      MaterialButton infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.eventIdText;
      TextView eventIdText = ViewBindings.findChildViewById(rootView, id);
      if (eventIdText == null) {
        break missingId;
      }

      id = R.id.magnitudeBadge;
      TextView magnitudeBadge = ViewBindings.findChildViewById(rootView, id);
      if (magnitudeBadge == null) {
        break missingId;
      }

      id = R.id.eventDetailsLayout;
      LinearLayout eventDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailsLayout == null) {
        break missingId;
      }

      id = R.id.eventMagnitudeText;
      TextView eventMagnitudeText = ViewBindings.findChildViewById(rootView, id);
      if (eventMagnitudeText == null) {
        break missingId;
      }

      id = R.id.eventDepthText;
      TextView eventDepthText = ViewBindings.findChildViewById(rootView, id);
      if (eventDepthText == null) {
        break missingId;
      }

      id = R.id.eventDateText;
      TextView eventDateText = ViewBindings.findChildViewById(rootView, id);
      if (eventDateText == null) {
        break missingId;
      }

      id = R.id.eventDistanceText;
      TextView eventDistanceText = ViewBindings.findChildViewById(rootView, id);
      if (eventDistanceText == null) {
        break missingId;
      }

      id = R.id.alertLayout;
      LinearLayout alertLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertLayout == null) {
        break missingId;
      }

      id = R.id.alertDescriptionText;
      TextView alertDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (alertDescriptionText == null) {
        break missingId;
      }

      id = R.id.alertDistanceText;
      TextView alertDistanceText = ViewBindings.findChildViewById(rootView, id);
      if (alertDistanceText == null) {
        break missingId;
      }

      id = R.id.etaText;
      TextView etaText = ViewBindings.findChildViewById(rootView, id);
      if (etaText == null) {
        break missingId;
      }

      id = R.id.etaProgress;
      ProgressBar etaProgress = ViewBindings.findChildViewById(rootView, id);
      if (etaProgress == null) {
        break missingId;
      }

      id = R.id.intensityScale;
      IntensityScaleView intensityScale = ViewBindings.findChildViewById(rootView, id);
      if (intensityScale == null) {
        break missingId;
      }

      id = R.id.alertClusterText;
      TextView alertClusterText = ViewBindings.findChildViewById(rootView, id);
      if (alertClusterText == null) {
        break missingId;
      }

      id = R.id.alertIntensityText;
      TextView alertIntensityText = ViewBindings.findChildViewById(rootView, id);
      if (alertIntensityText == null) {
        break missingId;
      }

      id = R.id.alertDateText;
      TextView alertDateText = ViewBindings.findChildViewById(rootView, id);
      if (alertDateText == null) {
        break missingId;
      }

      id = R.id.safetyLayout;
      LinearLayout safetyLayout = ViewBindings.findChildViewById(rootView, id);
      if (safetyLayout == null) {
        break missingId;
      }

      id = R.id.lastAlertCard;
      MaterialCardView lastAlertCard = ViewBindings.findChildViewById(rootView, id);
      if (lastAlertCard == null) {
        break missingId;
      }

      id = R.id.lastAlertProgress;
      ProgressBar lastAlertProgress = ViewBindings.findChildViewById(rootView, id);
      if (lastAlertProgress == null) {
        break missingId;
      }

      id = R.id.lastAlertText;
      TextView lastAlertText = ViewBindings.findChildViewById(rootView, id);
      if (lastAlertText == null) {
        break missingId;
      }

      id = R.id.alertsSection;
      LinearLayout alertsSection = ViewBindings.findChildViewById(rootView, id);
      if (alertsSection == null) {
        break missingId;
      }

      id = R.id.alertsButton;
      MaterialButton alertsButton = ViewBindings.findChildViewById(rootView, id);
      if (alertsButton == null) {
        break missingId;
      }

      id = R.id.alertsProgress;
      ProgressBar alertsProgress = ViewBindings.findChildViewById(rootView, id);
      if (alertsProgress == null) {
        break missingId;
      }

      id = R.id.alertsEmpty;
      TextView alertsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (alertsEmpty == null) {
        break missingId;
      }

      id = R.id.alertsList;
      RecyclerView alertsList = ViewBindings.findChildViewById(rootView, id);
      if (alertsList == null) {
        break missingId;
      }

      id = R.id.eventsSection;
      LinearLayout eventsSection = ViewBindings.findChildViewById(rootView, id);
      if (eventsSection == null) {
        break missingId;
      }

      id = R.id.eventsButton;
      MaterialButton eventsButton = ViewBindings.findChildViewById(rootView, id);
      if (eventsButton == null) {
        break missingId;
      }

      id = R.id.eventsLoading;
      ProgressBar eventsLoading = ViewBindings.findChildViewById(rootView, id);
      if (eventsLoading == null) {
        break missingId;
      }

      id = R.id.eventsEmpty;
      TextView eventsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (eventsEmpty == null) {
        break missingId;
      }

      id = R.id.eventsList;
      RecyclerView eventsList = ViewBindings.findChildViewById(rootView, id);
      if (eventsList == null) {
        break missingId;
      }

      return new EventsLiveSheetBinding((FrameLayout) rootView, scrollView, liveIndicator, titleText, backButton, infoButton, eventIdText, magnitudeBadge, eventDetailsLayout, eventMagnitudeText, eventDepthText, eventDateText, eventDistanceText, alertLayout, alertDescriptionText, alertDistanceText, etaText, etaProgress, intensityScale, alertClusterText, alertIntensityText, alertDateText, safetyLayout, lastAlertCard, lastAlertProgress, lastAlertText, alertsSection, alertsButton, alertsProgress, alertsEmpty, alertsList, eventsSection, eventsButton, eventsLoading, eventsEmpty, eventsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
