/*
 * Calls the members that Samsung's framework adds to platform classes (hover popups, pen pointer
 * icons, media player and retriever hints, multi-selection, window flags). Each call looks the
 * member up by reflection: where the running platform has it, it is called; where it doesn't, the
 * call does nothing and a getter gives null (or 0). An exception thrown by the member itself
 * reaches the caller unchanged.
 */
package com.samsung.everglades.video.common;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Debug;
import android.os.RemoteException;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.PointerIcon;
import android.view.View;
import android.view.WindowManager;
import android.widget.HoverPopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PlatformCompat {
    /**
     * Every member is static, so the class is never instantiated.
     */
    private PlatformCompat() {
    }

    public static void setHoverPopupType(View view, int type) {
        // The int is boxed into the varargs array, and Method.invoke unboxes it for the int
        // parameter that getMethod matched; on a View without this member nothing happens.
        call(View.class, view, "setHoverPopupType", new Class<?>[] {int.class}, type);
    }

    public static HoverPopupWindow getHoverPopupWindow(View view) {
        // Casting null is allowed, so the result is null when the member is missing or can't be
        // accessed.
        return (HoverPopupWindow) call(View.class, view, "getHoverPopupWindow", new Class<?>[0]);
    }

    /** PointerIcon.setIcon(int, int). */
    public static void setPointerIcon(int device, int icon) throws RemoteException {
        // The member is static, so the target is null; a RemoteException thrown by the member
        // reaches the caller through callRemote.
        callRemote(PointerIcon.class, null, "setIcon", new Class<?>[] {int.class, int.class}, device, icon);
    }

    public static void setHoveringSpenIcon(int icon, int custom) throws RemoteException {
        // Same static lookup as setPointerIcon, with the hover icon and custom value as the two
        // int arguments.
        callRemote(PointerIcon.class, null, "setHoveringSpenIcon", new Class<?>[] {int.class, int.class}, icon,
                custom);
    }

    /**
     * Goes through call, so a RemoteException would come back wrapped in IllegalStateException
     * rather than as a checked exception.
     */
    public static void setParameter(MediaPlayer player, int key, int value) {
        call(MediaPlayer.class, player, "setParameter", new Class<?>[] {int.class, int.class}, key, value);
    }

    public static void setAIAContext(MediaPlayer player, boolean on) {
        call(MediaPlayer.class, player, "setAIAContext", new Class<?>[] {boolean.class}, on);
    }

    /**
     * The two booleans are passed through in order, matched by the boolean.class entries of the
     * signature.
     */
    public static void setVideoSize(MediaMetadataRetriever retriever, int width, int height, boolean a, boolean b) {
        call(MediaMetadataRetriever.class, retriever, "setVideoSize",
                new Class<?>[] {int.class, int.class, boolean.class, boolean.class}, width, height, a, b);
    }

    /**
     * Static member of TextUtils; returns null when the platform lacks it.
     */
    public static char[] getPrefixCharForIndian(TextPaint paint, String text, char[] prefix) {
        return (char[]) call(TextUtils.class, null, "getPrefixCharForIndian",
                new Class<?>[] {TextPaint.class, String.class, char[].class}, paint, text, prefix);
    }

    public static void enableMultiSelection(TextView view, boolean enabled) {
        call(TextView.class, view, "enableMultiSelection", new Class<?>[] {boolean.class}, enabled);
    }

    /** Debug.isProductShip(): 1 on a shipped product build; 0 where the platform can't tell. */
    public static int isProductShip() {
        // Gives null both when the member is missing and when it can't be accessed.
        Object ship = call(Debug.class, null, "isProductShip", new Class<?>[0]);
        // A boxed Integer from the member is unboxed, so 1 stays 1, and a missing member gives 0.
        return ship == null ? 0 : (Integer) ship;
    }

    /** ORs flags into WindowManager.LayoutParams.samsungFlags. */
    public static void addSamsungFlags(WindowManager.LayoutParams params, int flags) {
        try {
            // getField finds only public fields, including inherited ones.
            Field field = WindowManager.LayoutParams.class.getField("samsungFlags");
            // Read, OR, then write: an existing value 0x4 with flags 0x10 becomes 0x14, so bits
            // already set are kept.
            field.setInt(params, field.getInt(params) | flags);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // not a Samsung platform
        }
    }

    /**
     * For members that declare no RemoteException, a RemoteException from the member becomes an
     * IllegalStateException whose cause is that RemoteException.
     */
    private static Object call(Class<?> owner, Object target, String name, Class<?>[] types, Object... args) {
        try {
            return callRemote(owner, target, name, types, args);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object callRemote(Class<?> owner, Object target, String name, Class<?>[] types,
            Object... args) throws RemoteException {
        Method method;
        try {
            // The parameter types must match the declared ones exactly, int.class and
            // Integer.class being different, and only public members are found.
            method = owner.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            // A missing member isn't an error, so the caller gets null.
            return null;
        }
        try {
            // Members returning void also give null here, so null alone doesn't show whether the
            // member ran.
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            // The member's own exception is unwrapped so callers see it as if the member had been
            // called directly.
            Throwable cause = e.getCause();
            if (cause instanceof RemoteException) {
                throw (RemoteException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            // Only a checked exception other than RemoteException gets here, and it is wrapped
            // because this method can't declare it.
            throw new IllegalStateException(cause);
        }
    }
}
