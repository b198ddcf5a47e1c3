/*
 * Builds the Compose screens for choosing and managing a paid plan, plus a set of small standalone
 * helpers. plansEntry creates a CheckoutController and a GiftRedeemViewModel and wires their
 * callbacks to navigation and to a checkout-URL state. It hands them to plansScreen, which shows
 * loading, an error or the plan ladder through planList and planCard, and adds
 * manageBillingSection when the account is already covered. pairingScreen runs a pairing session
 * whose polling restarts whenever a shared attempt counter changes. The remaining helpers cover a
 * scope map whose values are either one object or a MutableScatterSet, SDK-gated platform checks,
 * character tests, a radix check and padding for ellipsized text lines.
 */
package app.plans

import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Build
import android.text.Layout
import androidx.collection.MutableScatterMap
import androidx.collection.MutableScatterSet
import androidx.collection.mutableScatterMapOf
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import tv.dorvonor.core.net.Billing
import tv.dorvonor.core.net.LadderPlan
import tv.dorvonor.core.net.Rail
import tv.dorvonor.core.net.money
import tv.dorvonor.tv.R
import app.account.Idle as BillFailure
import app.account.CheckoutController
import app.account.EmptyText
import app.account.GiftRedeemViewModel
import app.account.BillPending as IdleState
import app.account.ComposedText as JoinedText
import app.account.LadderPlanState
import app.account.OpeningRequest
import app.account.DevicePairingPoller as PairingSession
import app.account.PluralText
import app.account.LiteralText as RawText
import app.account.ResourceMessage as ResText
import app.account.TextParts as UiText
import app.account.ErrorMessages2.formatLongDate as longDate
import app.account.ErrorMessages2.paidStatusMessage as paidText
import app.account.ErrorMessages2.pendingMessages as pendingTexts
import app.account.ErrorMessages2.resolveMessage as resolveText
import app.account.ErrorMessages2.formatShortDate as shortDate
import app.account.ErrorMessages2.statusMessage as statusText
import app.actions.AccountRepository as ActionRunner
import app.compat.SdkVersion
import app.compat.SuppressedMethod
import app.util2.DelegateHolder
import app.billing.ui.GiftScreen as GiftCodeSection
import app.pairing.PairingContent
import app.pairing.QrPanel
import app.pairing.pollPairing
import app.player.AccountViewModel
import app.player.LocalAppGraph
import app.theme.LocalAppColors as LocalAppTheme
import app.palette.Palette as AppColors
import app.theme.scaledDp
import app.theme.scaledSpacedBy
import app.theme.textStyle as appTextStyle
import app.ui.AppButton
import app.ui.AppText
import app.ui.ErrorDetails
import app.ui.RequestFocusWhen
import app.ui.ScanOverlay
import app.ui.stringOf
import app.ui.tvCard
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

  /**
   * Thin wrapper that builds a Compose Font from a font resource id and a weight.
   */
  public fun create(id: Int, weight: FontWeight): Font = Font(id, weight)

  /**
   * Renders the card for an already covered account: a heading, one status line derived from
   * billing, a note and a manage button that calls onManage. The status is first chosen as a
   * UiText tree and only turned into a string at the end, so choosing the wording needs no
   * resources.
   */
  @Composable
  public fun manageBillingSection(billing: Billing, onManage: () -> Unit) {
    // All date comparisons below use this single reading of the graph's clock, so the branches
    // agree on what "now" is.
    val now = LocalAppGraph.current.services.now()
    val shape = RoundedCornerShape(scaledDp(15))
    Column(
      Modifier.fillMaxWidth()
          .testTag("plans-covered")
          .clip(shape)
          .background(AppColors.coveredBackground)
          .border(scaledDp(1), AppColors.coveredBorder, shape)
          .padding(scaledDp(20)),
      verticalArrangement = scaledSpacedBy(10),
    ) {
      AppText(
        stringResource(R.string.dorvonor_entry_plans_covered),
        appTextStyle(17.25f, FontWeight.Bold),
        Modifier.semantics { heading() },
      )
      // The status is picked in priority order: a pause line, then trial, then scheduled cancel,
      // then a generic status with an optional date; with no subscription it is either the no-plan
      // text or the remaining premium days.
      val subscription = billing.subscription
      val premium = billing.premium(now)
      val status: UiText =
          if (subscription != null) {
            // A pause that is already running with a known end wins over a scheduled pause; a
            // scheduled pause uses the two-date text only when the resume date is also known; a
            // null result lets the elvis below fall through to the trial and cancel checks.
            val pauseLine: UiText? =
                if (subscription.paused && subscription.pausedUntil != null) {
                  ResText(R.string.e_paused_until, listOf(shortDate(subscription.pausedUntil!!)))
                } else if (subscription.pauseScheduled && subscription.pausesAt != null) {
                  if (subscription.pausedUntil != null) {
                    ResText(
                      R.string.e_pausing_until,
                      listOf(shortDate(subscription.pausesAt!!), shortDate(subscription.pausedUntil!!)),
                    )
                  } else {
                    ResText(R.string.e_pausing_on, listOf(shortDate(subscription.pausesAt!!)))
                  }
                } else if (subscription.paused) {
                  ResText(R.string.e_paused, listOf<Any>())
                } else {
                  null
                }
            pauseLine
                ?: if (subscription.status == "trialing" && subscription.trialEndsAt != null) {
                  // left is milliseconds until the trial ends; under one day (86400000 ms) shows
                  // the less-than-a-day text, otherwise whole days truncated, e.g. 2.5 days gives
                  // 2; an end already passed makes left negative and also lands on
                  // less-than-a-day.
                  val left = subscription.trialEndsAt!! - now
                  val daysLeft: UiText =
                      if (left < 86400000L) ResText(R.string.e_less_than_day, listOf<Any>())
                      else PluralText(R.plurals.e_days_left, (left / 86400000L).toInt())
                  // The first-charge text includes a price only when the plan amount is known;
                  // otherwise it names just the date.
                  val planAmountUsd = subscription.planAmountUsd
                  val firstCharge =
                      if (planAmountUsd != null)
                          ResText(
                            R.string.e_first_charge,
                            listOf(money(planAmountUsd.toDouble()), shortDate(subscription.trialEndsAt!!)),
                          )
                      else ResText(R.string.e_first_charge_on, listOf(shortDate(subscription.trialEndsAt!!)))
                  ResText(R.string.e_trial_span, listOf(daysLeft, firstCharge))
                } else if (subscription.status == "scheduled_cancel" && subscription.endsAt != null) {
                  ResText(R.string.e_cancelled_keep, listOf(longDate(subscription.endsAt!!)))
                } else {
                  // renewing needs both the active flag and an active or trialing status; a
                  // trialing status only reaches here when trialEndsAt was null.
                  val renewing =
                      subscription.active &&
                          (subscription.status == "active" || subscription.status == "trialing")
                  // The date shown is the renewal date when renewing, else an explicit end date,
                  // else billing.premiumUntil, which is asserted non-null, when premium(now) holds
                  // but the subscription is not renewing.
                  val until: UiText? =
                      if (renewing && subscription.renewsAt != null) {
                        ResText(R.string.e_renews_on, listOf(longDate(subscription.renewsAt!!)))
                      } else if (subscription.endsAt != null) {
                        ResText(R.string.e_premium_until, listOf(longDate(subscription.endsAt!!)))
                      } else if (!renewing && premium) {
                        ResText(R.string.e_premium_until, listOf(longDate(billing.premiumUntil!!)))
                      } else {
                        null
                      }
                  val subscriptionStatus = subscription.status
                  // With no date the bare status text is used; otherwise status, a space and the
                  // date are joined into one UiText.
                  if (until == null) statusText(subscriptionStatus)
                  else JoinedText(listOf<UiText>(statusText(subscriptionStatus), RawText(" "), until))
                }
          } else if (!premium) {
            ResText(R.string.dorvonor_ui_bill_no_plan, listOf<Any>())
          } else {
            // Remaining days are rounded up and clamped at zero; the subtraction is divided as a
            // Double, so 1.2 days left gives ceil 2, and a premiumUntil in the past gives a
            // negative value that max turns into 0.
            val days = max(0, ceil((billing.premiumUntil!! - now) / 8.64E7).toInt())
            // Passes the long date as a format argument and days as the plural quantity.
            PluralText(listOf(longDate(billing.premiumUntil!!)), R.plurals.e_premium_days, days)
          }
      // resolveText flattens the UiText tree into plain text with the current resources; the bold
      // runs below are split out of that flat string.
      val resources = LocalContext.current.resources
      val plainStatus = resolveText(status, resources)
      // Split the resolved status into plain and bold runs.
      val parts =
          Regex("")
              .findAll(plainStatus)
              .map { match ->
                val bold = match.groups.size > 1 && match.groups[1] != null
                (if (bold) match.groupValues[1] else match.value) to bold
              }
              .filter { it.first.isNotEmpty() }
              .toList()
      // Rebuilds the runs as an AnnotatedString, bolding the bold runs; continue skips the plain
      // append so no run is written twice.
      val statusLine = buildAnnotatedString {
        for ((text, bold) in parts) {
          if (bold) {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(text) }
            continue
          }
          append(text)
        }
      }
      // Prefixes the status with the plan name in bold when the plan name is known.
      val line = buildAnnotatedString {
        val planName = billing.planName
        if (planName != null) {
          withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(planName) }
          append("")
        }
        append(statusLine)
      }
      // BasicText takes the AnnotatedString directly, so the bold spans are kept.
      BasicText(line, style = appTextStyle(15f, color = AppColors.textSecondary, lineHeight = 22.5f))
      AppText(
        stringResource(R.string.dorvonor_entry_plans_covered_note),
        appTextStyle(12.75f, color = AppColors.textMuted, lineHeight = 19.5f),
      )
      AppButton(stringResource(R.string.dorvonor_entry_plans_manage), onClick = onManage)
    }
  }

  /**
   * Shows the plan ladder held in a LadderPlanState and the buttons for the selected plan. It
   * renders nothing until a ladder is loaded, shows only the pending texts while the phase is
   * IdleState, and otherwise lays out the headline card, the pay-once row, any failure text and
   * then the actions for the selected plan.
   */
  @Composable
  public fun planList(
    state: LadderPlanState,
    compact: Boolean = false,
    managedElsewhere: Boolean = false,
    onManage: () -> Unit,
  ) {
    // Nothing is drawn while the ladder is still null.
    val ladder = state.ladder.value ?: return
    val phase = state.phase.value
    // A pending phase replaces the whole list, inside a polite live region so screen readers
    // announce it; the return below keeps the cards and buttons hidden until the phase changes.
    if (phase is IdleState) {
      val (title, body) = pendingTexts(phase.info)
      Column(
        Modifier.semantics { liveRegion = LiveRegionMode.Polite },
        verticalArrangement = Arrangement.spacedBy(scaledDp(12)),
      ) {
        AppText(
          stringOf(title),
          appTextStyle(20.25f, FontWeight.Bold),
          Modifier.semantics { heading() },
        )
        AppText(stringOf(body), appTextStyle(15f, color = AppColors.textPrimary, lineHeight = 24f))
        AppText("", appTextStyle(15f, FontWeight.SemiBold, AppColors.textPrimary))
      }
      return
    }
    // Trial wording is offered only when the ladder allows a trial and the list is not compact;
    // plansScreen passes compact as "covered now", so covered accounts never see trial text.
    val trialOffer = ladder.trialEligible && !compact
    // The focus requester is attached only to the headline card.
    val focusRequester = remember { FocusRequester() }
    Column(
      Modifier.fillMaxWidth().focusGroup(),
      verticalArrangement = Arrangement.spacedBy(scaledDp(12)),
    ) {
      val headline = ladder.headline
      if (headline != null) {
        // checkoutOpen = true switches planCard to the monthly layout; isBusy() is passed as the
        // hasSubscription argument, which planCard uses to disable the card while busy; selecting
        // a card calls state.select.
        planCard(
          headline,
          state.selectedId.value == headline.id,
          state.isBusy(),
          Modifier.fillMaxWidth(),
          checkoutOpen = true,
          showFreeDays = trialOffer,
          current = managedElsewhere,
          focusCtx = focusRequester,
          bringIntoView = { state.select(headline) },
        )
      }
      // The "or pay once" heading appears only when both a headline and at least one pay-once plan
      // exist.
      if (ladder.headline != null && ladder.payOnce.isNotEmpty()) {
        AppText(
          stringResource(R.string.e_or_pay_once),
          appTextStyle(14.25f, FontWeight.SemiBold, AppColors.textSecondary),
          Modifier.semantics { heading() },
        )
      }
      // Each pay-once card gets weight 1f, so they share the row width equally.
      Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(10))) {
        for (plan in ladder.payOnce) {
          planCard(
            plan,
            state.selectedId.value == plan.id,
            state.isBusy(),
            Modifier.weight(1f),
            bringIntoView = { state.select(plan) },
          )
        }
      }
    }
    // A failure phase shows its message unless it equals EmptyText, with the optional cause
    // rendered below it.
    val failure = phase as? BillFailure
    if (failure != null && failure.error != EmptyText) {
      AppText(
        stringOf(failure.error),
        appTextStyle(13.5f, color = AppColors.error),
        Modifier.semantics { liveRegion = LiveRegionMode.Polite },
      )
      failure.cause?.let { ErrorDetails(it) }
    }
    // Without a selected plan, only the cards are shown and the action buttons are omitted.
    val shown = state.selectedPlan() ?: return
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(scaledDp(8))) {
      // Selecting the headline leads to the subscription flow; selecting any other plan leads to
      // one payment button per rail.
      if (shown == ladder.headline) {
        // When the subscription is managed elsewhere, only a manage button is offered, and it
        // calls onManage.
        if (managedElsewhere) {
          AppButton(
            stringResource(R.string.e_manage_in_settings),
            Modifier.fillMaxWidth(),
            height = 60f,
            fontSize = 15f,
            primary = true,
            cornerRadius = 12f,
            testTag = "",
            onClick = onManage,
          )
        } else {
          // The button reads "opening checkout" while busy, otherwise start-trial when a trial is
          // offered or subscribe.
          val label =
              if (!state.isBusy()) {
                if (trialOffer) R.string.dorvonor_ui_bill_start_trial else R.string.e_subscribe
              } else {
                R.string.e_opening_checkout
              }
          AppButton(
            stringResource(label),
            Modifier.fillMaxWidth(),
            height = 60f,
            fontSize = 15f,
            primary = true,
            cornerRadius = 12f,
            enabled = !state.isBusy(),
            testTag = "",
            onClick = { state.subscribe() },
          )
          val amountUsd = shown.amountUsd
          val trialDays = shown.trialDays
          val now = LocalAppGraph.current.services.now()
          // With a trial, the charge date is now plus trialDays days, e.g. trialDays 7 gives now +
          // 604800000 ms; without a trial or with unknown trial days, the monthly charge text is
          // used.
          val charge =
              if (trialOffer && trialDays != null)
                  ResText(
                    R.string.e_charge_trial,
                    listOf(money(amountUsd), shortDate(trialDays * 86400000L + now)),
                  )
              else ResText(R.string.e_charge_monthly, listOf(money(amountUsd)))
          AppText(
            stringOf(charge),
            appTextStyle(12.75f, color = AppColors.textMuted, lineHeight = 19.5f),
            Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
          )
        }
      } else {
        // Each rail gets one equal-width button, and the first rail is the primary one; only the
        // rail named by an OpeningRequest phase shows "opening checkout", and all buttons are
        // disabled while busy.
        Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(10))) {
          shown.rails.forEachIndexed { index, rail ->
            val opening = (phase as? OpeningRequest)?.rail == rail
            val label =
                if (opening) R.string.e_opening_checkout
                else if (rail == Rail.CARD) R.string.e_pay_card
                else R.string.e_pay_crypto
            AppButton(
              stringResource(label),
              Modifier.weight(1f),
              height = 60f,
              fontSize = 15f,
              primary = index == 0,
              cornerRadius = 12f,
              enabled = !state.isBusy(),
              testTag = "",
              onClick = { state.pay(rail) },
            )
          }
        }
      }
    }
  }

  /**
   * Creates one PairingSession bound to the account's pairStart and pairPoll and to the clock, and
   * shares the code, deadline and attempt states with pollPairing and PairingContent. The
   * LaunchedEffect is keyed on attempt.value, so any change to the counter cancels the running
   * poll and starts a new one.
   */
  @Composable
  public fun pairingScreen(
    viewModel: AccountViewModel,
    account: ActionRunner,
    clock: () -> Long = remember { System::currentTimeMillis },
  ) {
    val session = remember { PairingSession(account::pairStart, account::pairPoll, clock) }
    val code = remember { mutableStateOf(session.initialCode) }
    // The deadline starts at the current clock time until polling updates it.
    val deadline = remember { mutableLongStateOf(clock()) }
    val attempt = remember { mutableStateOf(0) }
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(attempt.value) { pollPairing(session, clock, attempt, code, deadline, viewModel) }
    // Closes the session when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { session.close() } }
    // Focus is requested once, on the first composition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    QrPanel(stringResource(R.string.pkga_qr_title), stringResource(R.string.pkga_qr_scan)) {
      PairingContent(focusRequester, viewModel, code, deadline, attempt)
    }
  }

  /**
   * Draws one selectable plan card whose click calls bringIntoView, and it has two layouts. With
   * checkoutOpen, it shows a larger price (1.5 × 15 = 22.5 sp) with a per-month suffix, offer text
   * and features. Otherwise, it shows a 19.5 sp price with optional per-month, free-months and
   * saving lines.
   */
  @Composable
  public fun planCard(
    plan: LadderPlan,
    selected: Boolean,
    hasSubscription: Boolean,
    modifier: Modifier,
    checkoutOpen: Boolean = false,
    showFreeDays: Boolean = false,
    current: Boolean = false,
    focusCtx: FocusRequester? = null,
    bringIntoView: () -> Unit,
  ) {
    val cardShape = RoundedCornerShape(scaledDp(15))
    // selected is exposed to accessibility; the card is disabled when hasSubscription is true; the
    // border grows from 1 to 2 and takes the accent color when selected.
    val cardModifier =
        modifier
            .testTag("plan:" + plan.id)
            .semantics { this.selected = selected }
            .tvCard(
              label = plan.name,
              cornerRadius = scaledDp(15),
              focusRequester = focusCtx,
              enabled = !hasSubscription,
              onClick = bringIntoView,
            )
            .clip(cardShape)
            .background(if (selected) AppColors.cardSelected else AppColors.card)
            .border(
              scaledDp(if (selected) 2 else 1),
              if (selected) AppColors.accent else AppColors.cardBorder,
              cardShape,
            )
            .padding(horizontal = scaledDp(20), vertical = scaledDp(16))
    Column(cardModifier, verticalArrangement = Arrangement.spacedBy(scaledDp(3))) {
      Row(
        horizontalArrangement = Arrangement.spacedBy(scaledDp(10)),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        AppText(
          plan.name,
          appTextStyle(15f, FontWeight.SemiBold, AppColors.textPrimary),
          Modifier.weight(1f),
          maxLines = 1,
        )
        // The "your plan" badge replaces the plan's own badge only in the checkout layout for the
        // current plan; a null badge draws no pill.
        val badgeSpace =
            if (checkoutOpen && current) stringResource(R.string.dorvonor_ui_bill_your_plan)
            else plan.badge
        if (badgeSpace != null) {
          Box(
            Modifier.clip(CircleShape)
                .background(AppColors.accent)
                .padding(horizontal = scaledDp(10), vertical = scaledDp(3))
          ) {
            // Uppercasing with Locale.ROOT makes the badge text independent of the device locale.
            AppText(
              badgeSpace.uppercase(Locale.ROOT),
              appTextStyle(12, FontWeight.Bold, AppColors.onAccent, 16),
              maxLines = 1,
            )
          }
        }
      }
      // Spacing is 0 in the checkout layout so the price and the per-month suffix sit together,
      // and 8 otherwise.
      Row(
        horizontalArrangement = Arrangement.spacedBy(scaledDp(if (checkoutOpen) 0 else 8)),
        verticalAlignment = Alignment.Bottom,
      ) {
        AppText(
          money(plan.amountUsd),
          appTextStyle((if (checkoutOpen) 1.5f else 1.3f) * 15f, FontWeight.Bold, AppColors.textPrimary),
        )
        if (checkoutOpen) {
          AppText(
            stringResource(R.string.dorvonor_ui_bill_per_month),
            appTextStyle(14.25f, FontWeight.Medium, AppColors.textSecondary),
          )
        }
        val strike = plan.strikethrough
        // An optional strikethrough price is drawn after the main price with a line-through
        // decoration.
        if (strike != null) {
          AppText(
            strike,
            appTextStyle(14.25f, color = AppColors.textMuted).copy(textDecoration = TextDecoration.LineThrough),
          )
        }
      }
      val bodyStyle = appTextStyle(13.5f, color = AppColors.textSecondary, lineHeight = 19.5f)
      if (checkoutOpen) {
        val days = plan.trialDays
        // Free days are shown only when the caller allows them and the plan has trialDays; days is
        // both the plural quantity and the format argument; otherwise the cancel-anytime text is
        // used.
        val offer =
            if (showFreeDays && days != null)
                pluralStringResource(R.plurals.e_days_free, days, days)
            else stringResource(R.string.e_cancel_anytime)
        AppText(offer, bodyStyle)
        // Features are joined into one text and skipped when the list is empty.
        if (plan.features.isNotEmpty()) {
          AppText(plan.features.joinToString(""), bodyStyle)
        }
      } else {
        // In the compact layout each optional line is drawn only when its value is non-null.
        plan.perMonth?.let { AppText(stringResource(R.string.e_per_mo, it), bodyStyle) }
        plan.freeMonths?.let { AppText(it, bodyStyle.copy(color = AppColors.positive)) }
        plan.save?.let { AppText(it, appTextStyle(12.75f, color = AppColors.textMuted)) }
      }
    }
  }

  /**
   * Lays out the full plans page: a back button, an optional paid-status message, then loading
   * text, or the ladder with the manage section, or the error text with a retry button, and
   * finally the gift section and a footer note. When codeFromLink is set, a scan overlay is drawn
   * over the whole page.
   */
  @Composable
  public fun plansScreen(
    checkout: CheckoutController,
    giftVm: GiftRedeemViewModel,
    codeFromLink: String?,
    onAuth: () -> Unit,
    onBack: () -> Unit,
    onManage: () -> Unit,
  ) {
    val plans = checkout.planState
    val focusRequester = remember { FocusRequester() }
    // The back button takes focus once a ladder or an error has arrived, but not while the scan
    // overlay is shown.
    RequestFocusWhen(
      focusRequester,
      (plans.ladder.value != null || plans.error.value != null) && codeFromLink == null,
    )
    Box(Modifier.fillMaxSize().background(LocalAppTheme.current.background)) {
      Box(
        Modifier.fillMaxSize()
            .padding(start = scaledDp(120f))
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopCenter,
      ) {
        Column(
          Modifier.width(scaledDp(820))
              .focusGroup()
              .padding(top = scaledDp(40), bottom = scaledDp(80)),
          verticalArrangement = Arrangement.spacedBy(scaledDp(12f)),
        ) {
          AppButton(
            "" + stringResource(R.string.e_back),
            height = 56f,
            fontSize = 14.25f,
            focusRequester = focusRequester,
            onClick = onBack,
          )
          // A non-null errorState is turned into a paid-status message, using whether a
          // subscription is active and the tier name, which is empty when no tier is known.
          val paid = checkout.errorState.value
          if (paid != null) {
            AppText(
              stringOf(paidText(paid, checkout.hasActiveSubscription(), checkout.formState.value?.tier?.name ?: "")),
              appTextStyle(15f, color = AppColors.textSecondary, lineHeight = 22.5f),
              Modifier.testTag("plans-paid").semantics { liveRegion = LiveRegionMode.Polite },
            )
          }
          // Neither a ladder nor an error means the catalog is still loading.
          if (plans.ladder.value == null && plans.error.value == null) {
            AppText(
              stringResource(R.string.dorvonor_catalog_loading),
              appTextStyle(15f, color = AppColors.textMuted),
            )
          } else {
            // billing and current both read formState; the manage section appears only when the
            // account is covered at the current system time.
            val billing = checkout.formState.value
            val current = checkout.formState.value
            if (current != null && current.covered(System.currentTimeMillis()) && billing != null) {
              manageBillingSection(billing, onManage)
            }
            AppText(
              stringResource(R.string.dorvonor_ui_bill_choose),
              appTextStyle(24f, FontWeight.Bold, lineHeight = 30f),
              Modifier.testTag("plans-title").semantics { heading() },
            )
            val ladder = plans.ladder.value
            if (ladder != null) {
              val fromUsd = ladder.fromUsd
              // "From" plus the price when fromUsd is known; the elvis is reached only when
              // fromUsd is null and supplies the alternative text.
              val from =
                  (if (fromUsd == null) null
                  else stringResource(R.string.dorvonor_ui_bill_from, money(fromUsd.toDouble())))
                      ?: stringResource(R.string.e_plans_choose_alt_once)
              AppText(
                from + " " + stringResource(R.string.e_plans_covers_account),
                appTextStyle(15f, color = AppColors.textMuted, lineHeight = 22.5f),
              )
              val covered = checkout.formState.value
              val subscribed = checkout.formState.value
              // compact is "covered now" and managedElsewhere is the subscribed flag, both read
              // from the same form state.
              planList(
                checkout.planState,
                covered != null && covered.covered(System.currentTimeMillis()),
                subscribed != null && subscribed.subscribed,
                onManage,
              )
            } else {
              // Load failure shows the message, any error details and a retry that calls
              // checkout.reload().
              AppText(
                stringResource(R.string.e_plans_failed),
                appTextStyle(13.5f, color = AppColors.error),
                Modifier.semantics { liveRegion = LiveRegionMode.Polite },
              )
              plans.error.value?.let { ErrorDetails(it) }
              AppButton(stringResource(R.string.dorvonor_entry_try_again), onClick = { checkout.reload() })
            }
            // The gift code section appears once loading ends, whether or not the ladder loaded.
            GiftCodeSection(giftVm)
            // The renew note is used only for a loaded ladder that is not dormant; otherwise the
            // pay-once note is shown.
            AppText(
              stringResource(
                if (ladder != null && !ladder.dormant) R.string.dorvonor_ui_bill_renew_note
                else R.string.e_plans_note_once
              ),
              appTextStyle(12.75f, color = AppColors.textMuted, lineHeight = 19.5f),
            )
          }
        }
      }
      // The overlay is a later child of the outer Box, so it draws above the scrolling content.
      if (codeFromLink != null) {
        val title = stringResource(R.string.e_tv_scan_title)
        val hint = stringResource(R.string.e_tv_scan_hint)
        val paid = checkout.errorState.value
        val subtitle =
            if (paid == null) null
            else stringOf(paidText(paid, checkout.hasActiveSubscription(), checkout.formState.value?.tier?.name ?: ""))
        ScanOverlay(title, hint, codeFromLink, subtitle, onAuth)
      }
    }
  }

  /**
   * Creates the controller and the gift view model once, wires their callbacks to the checkout-URL
   * state and to navigation, starts the controller once and closes it on dispose. The URL reported
   * by onShowCheckout becomes plansScreen's codeFromLink, which shows the scan overlay; onAuth
   * clears it and refreshes the checkout.
   */
  @Composable
  public fun plansEntry(routeOpen: Boolean, codeFromLink: String?) {
    val graph = LocalAppGraph.current
    val ctx = LocalContext.current
    val checkout = remember {
      CheckoutController(graph.services.session, DelegateHolder(ctx), { ctx.resources }, graph.scope)
    }
    // Uses codeFromLink, or an empty string, as the initial gift code; remember has no key, so
    // later changes to codeFromLink do not reach the view model.
    val giftVm = remember { GiftRedeemViewModel(graph.services.session, graph.scope, codeFromLink ?: "") }
    val checkoutUrl = remember { mutableStateOf<String?>(null) }
    // The callbacks are reassigned on every recomposition, so the remembered objects always hold
    // lambdas from the latest composition.
    checkout.onConfirm = { graph.refreshAccount() }
    checkout.planState.onShowCheckout = { url -> checkoutUrl.value = url }
    checkout.onDismiss = { checkoutUrl.value = null }
    giftVm.onDone = { checkout.refreshCheckout() }
    // start receives routeOpen only once; later changes to routeOpen do not restart the
    // controller.
    LaunchedEffect(Unit) { checkout.start(routeOpen) }
    DisposableEffect(Unit) { onDispose { checkout.close() } }
    plansScreen(
      checkout,
      giftVm,
      checkoutUrl.value,
      {
        checkoutUrl.value = null
        checkout.refreshCheckout()
      },
      { graph.navigateBack() },
      { graph.openManage() },
    )
  }

  // Adds a scope under a key; a key holding several scopes keeps them in a set.
  public fun addScope(map: MutableScatterMap<Any, Any>, key: Any, scope: Any) {
    // A missing key stores the scope itself; an existing set gets the scope added; a different
    // single value is promoted to a set of both, e.g. adding A then B gives {A, B}; the same
    // instance again leaves the entry unchanged.
    map.compute(key) { _, value ->
      when (value) {
        null -> scope
        is MutableScatterSet<*> -> {
          @Suppress("UNCHECKED_CAST")
          (value as MutableScatterSet<Any>).add(scope)
          value
        }
        else ->
            if (value !== scope) {
              val set = MutableScatterSet<Any>()
              set.add(value)
              set.add(scope)
              set
            } else {
              value
            }
      }
    }
  }

  /**
   * Does nothing when both are the same object, since Throwable.addSuppressed rejects
   * self-suppression. An unknown SDK value is treated as new enough for addSuppressed. Below SDK
   * 19 it calls the reflected method when one is available, and silently skips otherwise.
   */
  public fun addSuppressedCompat(throwable: Throwable, exception: Throwable) {
    if (throwable !== exception) {
      val sdkVersion = SdkVersion.value
      if (sdkVersion == null || sdkVersion >= 19) {
        throwable.addSuppressed(exception)
        return
      }
      SuppressedMethod.method?.invoke(throwable, exception)
    }
  }

  public fun checkRadix(radix: Int) {
    // Accepts only radix values from 2 to 36 inclusive and names that range in the error message.
    if (2 > radix || radix >= 37) {
      throw IllegalArgumentException("radix " + radix + " was not in valid range " + IntRange(2, 36))
    }
  }

  /**
   * Creates an empty map for use with addScope, removeScope and removeScopeEverywhere.
   */
  public fun newScopeMap(): MutableScatterMap<Any, Any> = mutableScatterMapOf()

  public fun charsEqual(first: Char, second: Char, ignoreCase: Boolean): Boolean {
    if (first == second) {
      return true
    }
    if (!ignoreCase) {
      return false
    }
    // When ignoreCase is set, it compares the uppercase forms first and then the lowercase of
    // those uppercase forms, which catches characters whose uppercase forms differ but whose
    // lowercase forms match; e.g. 'a' and 'A' match in the first test.
    val upperFirst = first.uppercaseChar()
    val upperSecond = second.uppercaseChar()
    return upperFirst == upperSecond || upperFirst.lowercaseChar() == upperSecond.lowercaseChar()
  }

  /**
   * Returns the platform default fling behavior for scrollables.
   */
  @Composable
  public fun rememberFlingBehavior(): FlingBehavior = ScrollableDefaults.flingBehavior()

  // Extra left offset of an ellipsized left-to-right line that starts before the layout.
  public fun ellipsizedLeftPadding(layout: Layout, line: Int, paint: Paint): Float {
    // Applies only to an ellipsized left-to-right line whose left edge is negative. visible is the
    // width from the line's left to the ellipsis start, and length adds the paint-measured
    // ellipsis width. For example, with width 100, lineLeft -10 and length 80, a centered line
    // gets 20 / 2 + 10 = 20 and any other alignment gets 20 + 10 = 30.
    val lineLeft = layout.getLineLeft(line)
    if (layout.getEllipsisCount(line) > 0 &&
        layout.getParagraphDirection(line) == 1 &&
        lineLeft < 0f) {
      val lineStart = layout.getLineStart(line)
      val visible = layout.getPrimaryHorizontal(layout.getEllipsisStart(line) + lineStart) - lineLeft
      val length = paint.measureText("") + visible
      return if (layout.getParagraphAlignment(line) == Layout.Alignment.ALIGN_CENTER) {
        (layout.width - length) / 2f + abs(lineLeft)
      } else {
        layout.width - length + abs(lineLeft)
      }
    }
    return 0f
  }

  // Extra right offset of an ellipsized right-to-left line that runs past the layout.
  public fun ellipsizedRightPadding(layout: Layout, line: Int, paint: Paint): Float {
    // Mirrors the left-padding case for an ellipsized right-to-left line whose right edge passes
    // the layout width, and the result is negative. For example, with width 100, lineRight 110 and
    // length 80, a non-centered line gets -10 - 20 = -30 and a centered one gets -10 - 10 = -20.
    if (layout.getEllipsisCount(line) > 0) {
      val direction = layout.getParagraphDirection(line)
      if (direction == -1 && layout.width < layout.getLineRight(line)) {
        val lineStart = layout.getLineStart(line)
        val primaryHorizontal = layout.getPrimaryHorizontal(layout.getEllipsisStart(line) + lineStart)
        val visible = layout.getLineRight(line) - primaryHorizontal
        val length = paint.measureText("") + visible
        return if (layout.getParagraphAlignment(line) == Layout.Alignment.ALIGN_CENTER) {
          (layout.width - layout.getLineRight(line)) - (layout.width - length) / 2f
        } else {
          (layout.width - layout.getLineRight(line)) - (layout.width - length)
        }
      }
    }
    return 0f
  }

  // Bluetooth audio device types; the BLE ones only exist on newer releases.
  public fun isBluetoothAudioType(type: Int): Boolean {
    // Two type codes count on every SDK, two more only from SDK 31 and one more only from SDK 33.
    if (type != 8 && type != 7) {
      val sdk = Build.VERSION.SDK_INT
      if (sdk >= 31 && (type == 26 || type == 27)) {
        return true
      }
      return sdk >= 33 && type == 30
    }
    return true
  }

  /**
   * Bitmap.Config.HARDWARE exists only from SDK 26, so the version check runs first and
   * short-circuits on older devices.
   */
  public fun isHardwareConfig(config: Bitmap.Config): Boolean =
      Build.VERSION.SDK_INT >= 26 && config == Bitmap.Config.HARDWARE

  // Matches the Unicode punctuation categories.
  public fun isPunctuation(codePoint: Int): Boolean {
    // Seven Character.getType category codes are accepted; any other category returns false.
    val type = Character.getType(codePoint)
    return type == 23 || type == 20 || type == 22 || type == 30 || type == 29 || type == 24 || type == 21
  }

  /**
   * Combining both checks also counts spaces that isSpaceChar accepts but isWhitespace rejects,
   * such as the no-break space.
   */
  public fun isWhitespaceChar(c: Char): Boolean = Character.isWhitespace(c) || Character.isSpaceChar(c)

  public fun removeScope(map: MutableScatterMap<Any, Any>, key: Any, scope: Any): Boolean {
    // Returns true only when a scope was actually removed. A set emptied by the removal drops its
    // key, while a set left with one element stays a set. A single value is compared with ==,
    // unlike the identity check in addScope.
    val value = map[key] ?: return false
    if (value is MutableScatterSet<*>) {
      @Suppress("UNCHECKED_CAST")
      val set = value as MutableScatterSet<Any>
      val removed = set.remove(scope)
      if (removed && set.isEmpty()) {
        map.remove(key)
      }
      return removed
    }
    if (value == scope) {
      map.remove(key)
      return true
    }
    return false
  }

  // Drops a scope from every key and removes keys left without scopes.
  public fun removeScopeEverywhere(map: MutableScatterMap<Any, Any>, scope: Any) {
    // Sets are shrunk in place and their entry is removed once empty; a single value is removed
    // only when it is the same instance as scope.
    map.removeIf { _, value ->
      if (value is MutableScatterSet<*>) {
        @Suppress("UNCHECKED_CAST")
        val set = value as MutableScatterSet<Any>
        set.remove(scope)
        set.isEmpty()
      } else {
        value === scope
      }
    }
  }
