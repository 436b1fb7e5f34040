/*
 * Binds the fragment_setting layout and exposes its switches, titles, tip icons, divider views and
 * text entries as final fields, so a fragment can set listeners and text without its own id
 * lookups. The two inflate overloads create the view tree and hand its root to bind. bind searches
 * for eighteen ids in a fixed order, then either passes all of them to the private constructor or
 * throws for the first one absent. Instances come only from bind, so every field is non-null once
 * a binding exists.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class FragmentSettingBinding implements ViewBinding {
  /**
   * Returned by getRoot. Its ConstraintLayout type matches the cast that bind applies to the root
   * view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat allowSubmitRunningLog;

  @NonNull
  public final ImageView allowSubmitRunningLogTips;

  @NonNull
  public final TextView allowSubmitRunningLogTitle;

  @NonNull
  public final SwitchCompat bioLogin;

  @NonNull
  public final TextView changePwd;

  @NonNull
  public final SwitchCompat disconnectWhenNetworkChange;

  @NonNull
  public final ImageView disconnectWhenNetworkChangeTips;

  @NonNull
  public final TextView disconnectWhenNetworkChangeTitle;

  /**
   * line, line1, line2, lineLanguage and lineReportLog are typed as plain View, so bind accepts
   * any view class under those ids and checks only that they are present.
   */
  @NonNull
  public final View line;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View lineLanguage;

  @NonNull
  public final View lineReportLog;

  @NonNull
  public final TextView runningLog;

  @NonNull
  public final SwitchCompat showWindowOverlayChange;

  @NonNull
  public final ConstraintLayout showWindowOverlayLayout;

  @NonNull
  public final ImageView showWindowOverlayTips;

  @NonNull
  public final TextView showWindowOverlayTitle;

  /**
   * Receives views that bind has already checked for null. The parameter order must match the
   * argument order in bind's return statement: four SwitchCompats, five Views and several
   * TextViews and ImageViews share types, so a swap would still compile.
   */
  private FragmentSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat allowSubmitRunningLog, @NonNull ImageView allowSubmitRunningLogTips,
      @NonNull TextView allowSubmitRunningLogTitle, @NonNull SwitchCompat bioLogin,
      @NonNull TextView changePwd, @NonNull SwitchCompat disconnectWhenNetworkChange,
      @NonNull ImageView disconnectWhenNetworkChangeTips,
      @NonNull TextView disconnectWhenNetworkChangeTitle, @NonNull View line, @NonNull View line1,
      @NonNull View line2, @NonNull View lineLanguage, @NonNull View lineReportLog,
      @NonNull TextView runningLog, @NonNull SwitchCompat showWindowOverlayChange,
      @NonNull ConstraintLayout showWindowOverlayLayout,
      @NonNull ImageView showWindowOverlayTips, @NonNull TextView showWindowOverlayTitle) {
    this.rootView = rootView;
    this.allowSubmitRunningLog = allowSubmitRunningLog;
    this.allowSubmitRunningLogTips = allowSubmitRunningLogTips;
    this.allowSubmitRunningLogTitle = allowSubmitRunningLogTitle;
    this.bioLogin = bioLogin;
    this.changePwd = changePwd;
    this.disconnectWhenNetworkChange = disconnectWhenNetworkChange;
    this.disconnectWhenNetworkChangeTips = disconnectWhenNetworkChangeTips;
    this.disconnectWhenNetworkChangeTitle = disconnectWhenNetworkChangeTitle;
    this.line = line;
    this.line1 = line1;
    this.line2 = line2;
    this.lineLanguage = lineLanguage;
    this.lineReportLog = lineReportLog;
    this.runningLog = runningLog;
    this.showWindowOverlayChange = showWindowOverlayChange;
    this.showWindowOverlayLayout = showWindowOverlayLayout;
    this.showWindowOverlayTips = showWindowOverlayTips;
    this.showWindowOverlayTitle = showWindowOverlayTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached tree whose root has no parent layout params; the caller places
    // getRoot() into a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's root instead of parent, which
    // bind needs; parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this throws NullPointerException before bind
      // is reached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id for the error message.
    int id;
    // The lookup order decides which id is named when several views are missing; a layout lacking
    // both bioLogin and running_log reports bioLogin.
    missingId: {
      id = R.id.allowSubmitRunningLog;
      SwitchCompat allowSubmitRunningLog = ViewBindings.findChildViewById(rootView, id);
      if (allowSubmitRunningLog == null) {
        break missingId;
      }

      id = R.id.allowSubmitRunningLogTips;
      ImageView allowSubmitRunningLogTips = ViewBindings.findChildViewById(rootView, id);
      if (allowSubmitRunningLogTips == null) {
        break missingId;
      }

      id = R.id.allowSubmitRunningLogTitle;
      TextView allowSubmitRunningLogTitle = ViewBindings.findChildViewById(rootView, id);
      if (allowSubmitRunningLogTitle == null) {
        break missingId;
      }

      id = R.id.bioLogin;
      SwitchCompat bioLogin = ViewBindings.findChildViewById(rootView, id);
      if (bioLogin == null) {
        break missingId;
      }

      // Some resource ids differ from their field names: change_pwd, line_language and running_log
      // are stored in changePwd, lineLanguage and runningLog, so searching the layout for the
      // field name will not find them.
      id = R.id.change_pwd;
      TextView changePwd = ViewBindings.findChildViewById(rootView, id);
      if (changePwd == null) {
        break missingId;
      }

      id = R.id.disconnectWhenNetworkChange;
      SwitchCompat disconnectWhenNetworkChange = ViewBindings.findChildViewById(rootView, id);
      if (disconnectWhenNetworkChange == null) {
        break missingId;
      }

      id = R.id.disconnectWhenNetworkChangeTips;
      ImageView disconnectWhenNetworkChangeTips = ViewBindings.findChildViewById(rootView, id);
      if (disconnectWhenNetworkChangeTips == null) {
        break missingId;
      }

      id = R.id.disconnectWhenNetworkChangeTitle;
      TextView disconnectWhenNetworkChangeTitle = ViewBindings.findChildViewById(rootView, id);
      if (disconnectWhenNetworkChangeTitle == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line_language;
      View lineLanguage = ViewBindings.findChildViewById(rootView, id);
      if (lineLanguage == null) {
        break missingId;
      }

      id = R.id.lineReportLog;
      View lineReportLog = ViewBindings.findChildViewById(rootView, id);
      if (lineReportLog == null) {
        break missingId;
      }

      id = R.id.running_log;
      TextView runningLog = ViewBindings.findChildViewById(rootView, id);
      if (runningLog == null) {
        break missingId;
      }

      id = R.id.showWindowOverlayChange;
      SwitchCompat showWindowOverlayChange = ViewBindings.findChildViewById(rootView, id);
      if (showWindowOverlayChange == null) {
        break missingId;
      }

      id = R.id.showWindowOverlayLayout;
      ConstraintLayout showWindowOverlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (showWindowOverlayLayout == null) {
        break missingId;
      }

      id = R.id.showWindowOverlayTips;
      ImageView showWindowOverlayTips = ViewBindings.findChildViewById(rootView, id);
      if (showWindowOverlayTips == null) {
        break missingId;
      }

      id = R.id.showWindowOverlayTitle;
      TextView showWindowOverlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (showWindowOverlayTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all eighteen lookups succeed, so a wrong
      // root type shows up as ClassCastException, not as a missing-view error.
      return new FragmentSettingBinding((ConstraintLayout) rootView, allowSubmitRunningLog,
          allowSubmitRunningLogTips, allowSubmitRunningLogTitle, bioLogin, changePwd,
          disconnectWhenNetworkChange, disconnectWhenNetworkChangeTips,
          disconnectWhenNetworkChangeTitle, line, line1, line2, lineLanguage, lineReportLog,
          runningLog, showWindowOverlayChange, showWindowOverlayLayout, showWindowOverlayTips,
          showWindowOverlayTitle);
    }
    // id holds the last value assigned, which is the lookup that failed, because each step sets id
    // before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
