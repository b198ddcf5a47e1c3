/*
 * Acts as one two-argument callback whose colors field chooses among ten screen pieces. These are
 * a labelled section, item and person rows, search, a dismissible box, sign-in and verify screens,
 * billing and browse screens, and a default email and password sign-in form. The four Object
 * fields are shared by all variants, and each case casts them to its own types. So the constructor
 * used must put values in the slots that the chosen case reads. The first call argument is the
 * composer. Most cases forward to one screen function, while case 4 and the default build their
 * content inline and check the int argument before drawing.
 */
package app.screens;

import b0.p1_2;

import java.util.List;

import account.BillingViewModel;
import account.BrowseViewModel;
import app.account.SearchModel;

import actions.StateAction;
import actions.StateUpdater;

import api.AuthHandler;

import billing.BillingScreens;

import app.ui2.BrowseScreensKt;

import common.CommonWidgets;

import editor.PersonDetail;
import editor.PersonDetailKt;
import app.editor.SearchScreenKt;

import app.entry.EntryScreens;
import app.entry.ValueSetter;

import fields.FormFields;
import fields.SignInAction;

import messages.MessageText;

import player.AccountAction;
import app.player.AccountViewModel;

import tv.dorvonor.core.net.Item;
import tv.dorvonor.core.net.Msg;
import tv.dorvonor.core.net.Session;
import tv.dorvonor.tv.R;

import u0.h1_2;

import ui.UiKit;

public final class EntrySectionContent implements o9.e_2 {
    /**
     * Variant selector read by g. Values 0 to 8 pick the numbered cases, and any other value, such
     * as the 9 set by the last constructor, runs the sign-in form.
     */
    public final int colors;
    public final Object modifier;
    public final Object tag;
    public final Object enabled;
    public final Object label;

    /**
     * Stores each value in the slot named by its parameter, under the colors given. Case 0, for
     * instance, then expects modifier and tag to be strings, enabled a k1.o_2 and label an e1.f_2.
     */
    public EntrySectionContent(Object modifier, Object tag, Object enabled, z8.c_2 label, int flags, int colors) {
        this.colors = colors;
        this.modifier = modifier;
        this.tag = tag;
        this.enabled = enabled;
        this.label = label;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        switch (this.colors) {
            case 0:
                {
                    String title = (String) this.modifier;
                    String subtitle = (String) this.tag;
                    k1.o_2 sectionModifier = (k1.o_2) this.enabled;
                    e1.f_2 content = (e1.f_2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Number) obj2).intValue();
                    UiComponentsKt.labelledSection(title, subtitle, sectionModifier, content, composer, u0.p_2.E(3121));
                    break;
                }
            case 1:
                {
                    Item item = (Item) this.tag;
                    String title = (String) this.modifier;
                    Float progress = (Float) this.enabled;
                    o9.a_2 onClick = (o9.a_2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Number) obj2).intValue();
                    SocialScreens.itemRow(item, title, progress, onClick, composer, u0.p_2.E(1));
                    break;
                }
            case 2:
                {
                    PersonDetail detail = (PersonDetail) this.tag;
                    String title = (String) this.modifier;
                    List items = (List) this.enabled;
                    p1.w_2 focusRequester = (p1.w_2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Number) obj2).intValue();
                    PersonDetailKt.personDetail(detail, title, items, focusRequester, composer, u0.p_2.E(1));
                    break;
                }
            case 3:
                {
                    SearchModel searchModel = (SearchModel) this.modifier;
                    p1.w_2 focusRequester = (p1.w_2) this.tag;
                    o9.c_2 onSelect = (o9.c_2) this.enabled;
                    o9.a_2 onBack = (o9.a_2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Number) obj2).intValue();
                    SearchScreenKt.searchScreen(searchModel, focusRequester, onSelect, onBack, composer, u0.p_2.E(441));
                    break;
                }
            case 4:
                {
                    // Box holding the content, with a key handler and a dismiss overlay
                    k1.o_2 boxModifier = (k1.o_2) this.enabled;
                    u0.u0_2 visible = (u0.u0_2) this.modifier;
                    e1.f_2 content = (e1.f_2) this.label;
                    p0.c_2 overlay = (p0.c_2) this.tag;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    int changed = (Integer) obj2;
                    // The box is drawn only when composer.S returns true for the low bit of
                    // changed and for whether changed & 3 differs from 2. With changed 2 the
                    // second argument is false, and with 1 or 3 it is true. Otherwise composer.V
                    // runs.
                    if (composer.S(changed & 1, (changed & 3) != 2)) {
                        // The key handler is a StateUpdater over visible. It is built and handed
                        // to composer.l0 only when composer.P returns u0.j_2.a. There is no key
                        // check, so on any other pass the value from composer.P is used as it is.
                        Object keyHandler = composer.P();
                        u0.c_2 empty = u0.j_2.a;
                        if (keyHandler == empty) {
                            keyHandler = new StateUpdater(visible, 22);
                            composer.l0(keyHandler);
                        }
                        k1.o_2 keyModifier = i2.b0_2.j(boxModifier, (o9.c_2) keyHandler);
                        i2.p0_2 measurePolicy = b0.p_2.d(k1.b_2.i, true);
                        int compositeKeyHash = Long.hashCode(composer.T);
                        h1_2 localMap = composer.l();
                        k1.o_2 materialized = k1.a_2.c(keyModifier, composer);
                        k2.f_2 nodeFactory = k2.g_2.b;
                        // Between composer.e0 and the closing composer.p(true), the node goes
                        // through composer.k with the node factory when the composer's S field is
                        // true, and through composer.o0 otherwise. After that the measure policy,
                        // local map, key hash and materialized modifier are each passed to
                        // u0.p_2.C with their own k2.g_2 key.
                        composer.e0();
                        if (composer.S) {
                            composer.k(nodeFactory);
                        } else {
                            composer.o0();
                        }
                        u0.p_2.C(measurePolicy, k2.g_2.f, composer);
                        u0.p_2.C(localMap, k2.g_2.e, composer);
                        u0.p_2.C(compositeKeyHash, k2.g_2.g, composer);
                        u0.p_2.y(composer, k2.g_2.h);
                        u0.p_2.C(materialized, k2.g_2.d, composer);
                        // Content is emitted before the overlay. The overlay's dismiss callback is
                        // a StateAction over the same visible state, and it is cached under the
                        // same empty-slot rule as the key handler.
                        content.g(composer, 0);
                        Object onDismiss = composer.P();
                        if (onDismiss == empty) {
                            onDismiss = new StateAction(visible, 12);
                            composer.l0(onDismiss);
                        }
                        overlay.b((o9.a_2) onDismiss, composer, 6);
                        composer.p(true);
                    } else {
                        composer.V();
                    }
                    return z8.p_2.a;
                }
            case 5:
                {
                    AccountViewModel accountViewModel = (AccountViewModel) this.tag;
                    AuthHandler authHandler = (AuthHandler) this.enabled;
                    String email = (String) this.modifier;
                    o9.c_2 onDone = (o9.c_2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Number) obj2).intValue();
                    EntryScreens.signInScreen(accountViewModel, authHandler, email, onDone, composer, u0.p_2.E(9));
                    break;
                }
            case 6:
                {
                    // Case 6 reads the view model from modifier and the auth handler from tag, the
                    // reverse of case 5's slots. It therefore needs a constructor that fills them
                    // in that order.
                    AccountViewModel accountViewModel = (AccountViewModel) this.modifier;
                    AuthHandler authHandler = (AuthHandler) this.tag;
                    Session.Verifying verifying = (Session.Verifying) this.enabled;
                    o9.c_2 onDone = (o9.c_2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Number) obj2).intValue();
                    EntryScreens.verifyScreen(accountViewModel, authHandler, verifying, onDone, composer, u0.p_2.E(9));
                    break;
                }
            case 7:
                {
                    BillingViewModel billingViewModel = (BillingViewModel) this.modifier;
                    o9.a_2 firstAction = (o9.a_2) this.tag;
                    o9.a_2 secondAction = (o9.a_2) this.enabled;
                    o9.a_2 thirdAction = (o9.a_2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Number) obj2).intValue();
                    BillingScreens.billingScreen(billingViewModel, firstAction, secondAction, thirdAction, composer, u0.p_2.E(9));
                    break;
                }
            case 8:
                {
                    BrowseViewModel browseViewModel = (BrowseViewModel) this.modifier;
                    p1.w_2 focusRequester = (p1.w_2) this.tag;
                    o9.a_2 firstAction = (o9.a_2) this.enabled;
                    o9.a_2 secondAction = (o9.a_2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Number) obj2).intValue();
                    BrowseScreensKt.browseScreen(browseViewModel, focusRequester, firstAction, secondAction, composer, u0.p_2.E(9));
                    break;
                }
            default:
                {
                    u0.u0_2 email = (u0.u0_2) this.modifier;
                    p1.w_2 focusRequester = (p1.w_2) this.tag;
                    AccountViewModel accountViewModel = (AccountViewModel) this.enabled;
                    u0.u0_2 password = (u0.u0_2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    int changed = (Integer) obj2;
                    // The form is drawn only under the same composer.S check on changed as case 4,
                    // and composer.V runs otherwise.
                    if (composer.S(changed & 1, (changed & 3) != 2)) {
                        CommonWidgets.text(UiKit.stringResource(R.string.dorvonor_entry_card_title, composer),
                                UiKit.textStyle(36, z2.s_2.n, 0L, 44, composer, 3126, 4), null, 0L, 0, 0, composer, 0, 60);
                        String emailLabel = UiKit.stringResource(R.string.dorvonor_entry_email_label, composer);
                        String emailValue = (String) email.getValue();
                        // The email change handler is rebuilt when composer.f reports true for
                        // email or when composer.P returns u0.j_2.a. Otherwise it is reused.
                        boolean emailChanged = composer.f(email);
                        Object onEmailChange = composer.P();
                        u0.c_2 empty = u0.j_2.a;
                        if (emailChanged || onEmailChange == empty) {
                            onEmailChange = new ValueSetter(email, 8);
                            composer.l0(onEmailChange);
                        }
                        FormFields.textField(emailLabel, emailValue, (o9.c_2) onEmailChange, false, false, focusRequester, null, composer, 196608, 88);
                        String passwordLabel = UiKit.stringResource(R.string.dorvonor_entry_password_label, composer);
                        String passwordValue = (String) password.getValue();
                        // The password setter is built only when composer.P returns u0.j_2.a, with
                        // no key check on password.
                        Object onPasswordChange = composer.P();
                        if (onPasswordChange == empty) {
                            onPasswordChange = new ValueSetter(password, 9);
                            composer.l0(onPasswordChange);
                        }
                        o9.c_2 passwordSetter = (o9.c_2) onPasswordChange;
                        // The submit action is keyed on the view model and the email holder, while
                        // the password holder is captured without a key. SignInAction variant 0
                        // goes to the password field's submit, and variant 1 goes to the sign-in
                        // button below.
                        boolean submitChanged = composer.h(accountViewModel) | composer.f(email);
                        Object onSubmit = composer.P();
                        if (submitChanged || onSubmit == empty) {
                            onSubmit = new SignInAction(accountViewModel, email, password, 0);
                            composer.l0(onSubmit);
                        }
                        FormFields.textField(passwordLabel, passwordValue, passwordSetter, true, false, null, (o9.a_2) onSubmit, composer, 3456, 48);
                        String forgotLabel = UiKit.stringResource(R.string.dorvonor_entry_forgot_link, composer);
                        k1.l_2 companion = k1.l_2.b;
                        k1.o_2 forgotModifier = p1_2.b(companion, 1.0F);
                        // The forgot action is an AccountAction with 17. It is rebuilt only when
                        // the view model check reports true or the slot is empty.
                        boolean forgotChanged = composer.h(accountViewModel);
                        Object onForgot = composer.P();
                        if (forgotChanged || onForgot == empty) {
                            onForgot = new AccountAction(accountViewModel, 17);
                            composer.l0(onForgot);
                        }
                        UiKit.button(forgotLabel, forgotModifier, false, null, null, false, (o9.a_2) onForgot, composer, 48, 60);
                        // Label and enabled state both follow isSigningIn(). While it is true, the
                        // button shows dorvonor_entry_signing_in and cannot be pressed.
                        String signInLabel = UiKit.stringResource(accountViewModel.isSigningIn() ? R.string.dorvonor_entry_signing_in : R.string.dorvonor_entry_sign_in,
                                composer);
                        k1.o_2 signInModifier = p1_2.b(companion, 1.0F);
                        boolean signInEnabled = !accountViewModel.isSigningIn();
                        boolean signInChanged = composer.h(accountViewModel) | composer.f(email);
                        Object onSignIn = composer.P();
                        if (signInChanged || onSignIn == empty) {
                            onSignIn = new SignInAction(accountViewModel, email, password, 1);
                            composer.l0(onSignIn);
                        }
                        UiKit.button(signInLabel, signInModifier, true, null, null, signInEnabled, (o9.a_2) onSignIn, composer, 432, 24);
                        // With no error, the text stays null and MessageText.resolve is not
                        // called. Each branch opens a composer.a0 group with its own constant and
                        // closes it with composer.p(false) before FormFields.errorText gets the
                        // result.
                        Msg error = (Msg) accountViewModel.error.getValue();
                        String errorText;
                        if (error == null) {
                            composer.a0(1650439453);
                            composer.p(false);
                            errorText = null;
                        } else {
                            composer.a0(1650439454);
                            errorText = MessageText.resolve(error, composer);
                            composer.p(false);
                        }
                        FormFields.errorText(errorText, composer, 0);
                        EntryScreens.signInFooter(accountViewModel, composer, 8);
                        composer.a0(1650693933);
                        composer.p(false);
                    } else {
                        composer.V();
                    }
                    return z8.p_2.a;
                }
        }
        // Cases that break out of the switch reach this return, while case 4 and the default
        // return the same value from inside.
        return z8.p_2.a;
    }

    /**
     * Takes tag first and modifier as a String. Cases 1 and 2 read tag as the item or person
     * detail and modifier as the title, which fits this layout.
     */
    public EntrySectionContent(Object tag, String modifier, Object enabled, Object label, int flags, int colors) {
        this.colors = colors;
        this.tag = tag;
        this.modifier = modifier;
        this.enabled = enabled;
        this.label = label;
    }

    /**
     * Fixes variant 4 and fills the slots case 4 reads. The visible state goes in modifier, the
     * overlay in tag, the box modifier in enabled and the content in label.
     */
    public EntrySectionContent(k1.o_2 enabled, u0.u0_2 modifier, e1.f_2 label, p0.c_2 tag) {
        this.colors = 4;
        this.enabled = enabled;
        this.modifier = modifier;
        this.label = label;
        this.tag = tag;
    }

    /**
     * Fixes variant 5 for the sign-in screen, with the view model in tag, the auth handler in
     * enabled and the email string in modifier.
     */
    public EntrySectionContent(AccountViewModel tag, AuthHandler enabled, String modifier, o9.c_2 label, int flags) {
        this.colors = 5;
        this.tag = tag;
        this.enabled = enabled;
        this.modifier = modifier;
        this.label = label;
    }

    /**
     * Sets colors to 9, which no case names, so g runs the default sign-in form. The email and
     * password holders go in modifier and label.
     */
    public EntrySectionContent(u0.u0_2 modifier, p1.w_2 tag, AccountViewModel enabled, u0.u0_2 label) {
        this.colors = 9;
        this.modifier = modifier;
        this.tag = tag;
        this.enabled = enabled;
        this.label = label;
    }
}
