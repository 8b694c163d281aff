/*
 * Unit tests for the AccountManager task and listener classes, each built directly against one
 * AccountManager whose service is a dynamic proxy that records every call. The proxy answers
 * getAccounts with the three held accounts and null to anything else. Tests read calls to see what
 * a task's doWork sent, asserting on argument positions. Listener tests fill the manager's
 * listener and listener-types maps before running AccountManager$16 or AccountManager$18. JUnit
 * builds a fresh instance per test, so calls always starts empty.
 */
package android.accounts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.robolectric.internal.bytecode.ShadowedObject;

class AccountManagerTasksTest {
    final Account ana = new Account("ana", "mail");
    final Account bo = new Account("bo", "chat");
    final Account cy = new Account("cy", "mail");
    final Account[] held = {ana, bo, cy};
    /** Each call the service gets: its name, then its arguments. */
    final List<Object[]> calls = new ArrayList<>();
    /**
     * Each recorded call is one array: index 0 is the method name and index n the nth argument.
     * args is null for a method without parameters, which the check below covers.
     */
    final IAccountManager service = (IAccountManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IAccountManager.class}, (proxy, method, args) -> {
                List<Object> call = new ArrayList<>(List.of(method.getName()));
                if (args != null) {
                    call.addAll(java.util.Arrays.asList(args));
                }
                calls.add(call.toArray());
                return method.getName().equals("getAccounts") ? held : null;
            });
    /**
     * The package name given to this Context is what getAccountByTypeAndFeatures is expected to
     * pass on as its last argument.
     */
    final AccountManager manager = new AccountManager(new Context("com.op.package"), service);
    final String[] features = {"feature"};
    final Bundle options = new Bundle();

    @Test
    void addAccountAsUserSendsTheTaskAndWhetherACallerActivityWasGiven() throws Exception {
        // The Activity matters only by its presence: the test expects recorded index 5 to be true
        // with one and false without. UserHandle 7 is expected to arrive as the plain int 7.
        AccountManager$10 withActivity = new AccountManager$10(manager, null, new Handler(), null, "mail", "token", features, new Activity(), options, new UserHandle(7));
        withActivity.doWork();
        new AccountManager$10(manager, null, new Handler(), null, "mail", "token", features, null, options, new UserHandle(7)).doWork();

        assertArrayEquals(new Object[] {"addAccountAsUser", withActivity.mResponse, "mail", "token", features, true, options, 7}, calls.get(0));
        // calls.get(1) is the second task, the one built with a null activity.
        assertEquals(false, calls.get(1)[5]);
    }

    @Test
    void copyAccountToUserSendsBothUsersAndReadsTheBooleanResult() throws Exception {
        AccountManager$11 task = new AccountManager$11(manager, new Handler(), null, ana, new UserHandle(1), new UserHandle(2));
        task.doWork();
        // The two users are expected as plain ints in source, then target order: 1 then 2.
        assertArrayEquals(new Object[] {"copyAccountToUser", task.mResponse, ana, 1, 2}, calls.get(0));

        Bundle result = new Bundle();
        result.putBoolean("booleanResult", true);
        // bundleToResult reads the "booleanResult" key. A bundle without that key is expected to
        // throw AuthenticatorException rather than yield false.
        assertEquals(true, task.bundleToResult(result));
        result.putBoolean("booleanResult", false);
        assertEquals(false, task.bundleToResult(result));
        AuthenticatorException missing = assertThrows(AuthenticatorException.class, () -> task.bundleToResult(new Bundle()));
        assertEquals("no result in response", missing.getMessage());
    }

    @Test
    void snapshotGoesOnlyToRegisteredListenersFilteredByTheirTypes() {
        List<Account[]> typed = new ArrayList<>();
        List<Account[]> untyped = new ArrayList<>();
        OnAccountsUpdateListener typedListener = typed::add;
        OnAccountsUpdateListener untypedListener = untyped::add;
        manager.mAccountsUpdatedListeners.put(typedListener, new Handler());
        manager.mAccountsUpdatedListenersTypes.put(typedListener, Set.of("mail"));
        manager.mAccountsUpdatedListeners.put(untypedListener, new Handler());

        // The third run uses a fresh typed::add object that was never put in
        // mAccountsUpdatedListeners, so its delivery must be dropped. Each method reference
        // evaluation makes a new object, which is why typed ends with one entry after two runs
        // that target it.
        new AccountManager$16(manager, typedListener, held).run();
        new AccountManager$16(manager, untypedListener, held).run();
        new AccountManager$16(manager, (OnAccountsUpdateListener) typed::add, held).run();

        assertEquals(1, typed.size());
        // Of the three held accounts only the first and third have type mail, so the filtered
        // array keeps those two in their original order.
        assertArrayEquals(new Account[] {ana, cy}, typed.get(0));
        assertArrayEquals(held, untyped.get(0));
    }

    @Test
    void sqlExceptionFromAListenerIsLoggedAndGoesNoFurther() {
        SQLException thrown = new SQLException("locked");
        OnAccountsUpdateListener failing = accounts -> {
            throw thrown;
        };
        manager.mAccountsUpdatedListeners.put(failing, new Handler());

        new AccountManager$16(manager, failing, held).run();

        // Log.entries is static and outlives each test, so only its last entry is read instead of
        // assuming the list was empty.
        Object[] logged = Log.entries.get(Log.entries.size() - 1);
        assertArrayEquals(new Object[] {"AccountManager", "Can't update accounts", thrown}, logged);
    }

    @Test
    void getAccountByTypeAndFeaturesSendsTheOpPackageName() throws Exception {
        AccountManager$17 task = new AccountManager$17(manager, null, new Handler(), null, "mail", features);
        task.doWork();
        assertArrayEquals(new Object[] {"getAccountByTypeAndFeatures", task.mResponse, "mail", features, "com.op.package"}, calls.get(0));
    }

    @Test
    void accountsChangedReadsTheAccountsOnceAndPostsToEachListenersHandler() {
        List<Account[]> typed = new ArrayList<>();
        List<Account[]> untyped = new ArrayList<>();
        List<Runnable> posted = new ArrayList<>();
        // Records each Runnable before passing it on to super.post, so the test can see what was
        // posted for the typed listener alone.
        Handler recording = new Handler() {
            @Override
            public boolean post(Runnable r) {
                posted.add(r);
                return super.post(r);
            }
        };
        OnAccountsUpdateListener typedListener = typed::add;
        OnAccountsUpdateListener untypedListener = untyped::add;
        manager.mAccountsUpdatedListeners.put(typedListener, recording);
        manager.mAccountsUpdatedListenersTypes.put(typedListener, Set.of("chat"));
        manager.mAccountsUpdatedListeners.put(untypedListener, new Handler());

        new AccountManager$18(manager).onReceive(null, new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));

        // One recorded call shows the accounts were read once for the whole broadcast, not once
        // per listener.
        assertEquals(1, calls.size());
        assertEquals("getAccounts", calls.get(0)[0]);
        // The typed listener filters to chat, so of the three held accounts only the second
        // reaches it.
        assertArrayEquals(new Account[] {bo}, typed.get(0));
        assertArrayEquals(held, untyped.get(0));
        assertEquals(1, posted.size());
        // posted sees only the recording handler's posts; the untyped listener's plain Handler is
        // not counted, hence a size of one.
        assertTrue(posted.get(0) instanceof AccountManager$16);
    }

    @Test
    void startAddAccountSessionSendsWhetherAnActivityForPromptingWasGiven() throws Exception {
        // Same shape as addAccountAsUser without a user: the Activity only decides the flag at
        // index 5.
        AccountManager$19 task = new AccountManager$19(manager, null, new Handler(), null, "mail", "token", features, new Activity(), options);
        task.doWork();
        new AccountManager$19(manager, null, new Handler(), null, "mail", "token", features, null, options).doWork();
        assertArrayEquals(new Object[] {"startAddAccountSession", task.mResponse, "mail", "token", features, true, options}, calls.get(0));
        assertEquals(false, calls.get(1)[5]);
    }

    @Test
    void tasksMadeWithoutArgumentsHoldOnlyTheirInstanceData() {
        // The no-argument constructors are expected to leave the instance data object set, while
        // fields such as accountManager stay null.
        for (ShadowedObject task : new ShadowedObject[] {new AccountManager$10(), new AccountManager$11(), new AccountManager$17()}) {
            assertNotNull(task.$$robo$getData());
        }
        AccountManager$19 task = new AccountManager$19();
        assertNotNull(task.$$robo$getData());
        assertNull(task.accountManager);
    }
}
