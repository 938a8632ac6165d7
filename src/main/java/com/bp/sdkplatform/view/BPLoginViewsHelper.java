/*
 * Keeps one static navigation state for the login dialog's ViewFlipper. Each page id maps to the
 * flipper child index where its view was added, and a page is built only the first time it is
 * shown. setDisplayedChild looks up or builds the page, picks a slide direction and flips to it.
 * showPrevious maps the current id to its back target, or closes the dialog. The flipper is always
 * fetched from BPLoginDialog.getViewFlipper(), so that dialog must have one in place before any
 * call here, and init must run first to set the context and clear the table.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.activity.BPLoginDialog;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.MResource;
import com.sdk.account.BPAccountHelper;

public class BPLoginViewsHelper
{
    public static final int VIEW_ID_LOGIN = 0;

    public static final int VIEW_ID_REGISTER = 1;

    public static final int VIEW_ID_FIND_PASSWORD = 2;

    public static final int VIEW_ID_LOGIN_BY_ACCOUNT = 3;
    public static final int VIEW_ID_LOGIN_BY_ACCOUNT_REGISTER = 4;
 
    public static final int VIEW_ID_LOGIN_BY_ACCOUNT_FROM_REGISTER = 5;

    public static final int VIEW_ID_FAST_ENTER = 6;

    public static final int VIEW_ID_LOGIN_WITH_ACCOUNT = 7;

    public static final int VIEW_ID_REGISTER_WARNING_ACCOUNT_OCCUPIED = 8;
    
    public static final int VIEW_ID_FIND_PASSWORD_FROM_REGISTER_WARNING = 9;
    
    /**
     * Size of arrayID; every VIEW_ID_ constant is used directly as an index, so a new id must stay
     * below this value.
     */
    public final static int MAX_LENGTH = 10;

    /**
     * Context used to build every page and to load the slide animations; showPrevious resets it to
     * null through init(null, null) when the dialog closes.
     */
    private static Context mContext = null;

    /**
     * Id of the page on screen, or -1 after init; setDisplayedChild returns early when asked for
     * this id, so repeating the current page never re-animates.
     */
    private static int mCurrId = -1;

    private static int mPrevId = -1;

    /**
     * Maps page id to flipper child index, with -1 meaning not created yet. Example: on an empty
     * flipper, showing REGISTER and then LOGIN gives arrayID[1]=0 and arrayID[0]=1.
     */
    private static int[] arrayID = new int[MAX_LENGTH];

  
    public static Context getContext()
    {
        return mContext;
    }

 
    /**
     * Stores only the context, then clears the id table and current id so that every page is
     * rebuilt on its next show and the first setDisplayedChild call always passes the same-id
     * check.
     */
    public static void init(ViewFlipper viewFlipper, Context context)
    {
        mContext = context;
        for (int i = 0; i < arrayID.length; i++)
        {
            arrayID[i] = -1;
        }
        mCurrId = -1;
    }


    public static int getCurrentId()
    {
        return mCurrId;
    }


    /**
     * Returns the page already added for viewId, or null if it has not been built since the last
     * init; viewId must be a valid index into arrayID.
     */
    public static View getView(int viewId)
    {
        View view = null;
        if (arrayID[viewId] != -1)
        {
            ViewFlipper mViewFlipper = BPLoginDialog.getViewFlipper();
            view = mViewFlipper.getChildAt(arrayID[viewId]);
        }

        return view;
    }
    
    /**
     * The phone and code reach the new page only when no page is stored for viewId yet, so later
     * calls with the same id reuse the first page and its values.
     */
    public static void setDisplayedChild(int viewId, boolean isInDirection,String phone, String vcode)
    {
        if (viewId == mCurrId)
        {
            return;
        }

        ViewFlipper mViewFlipper = BPLoginDialog.getViewFlipper();
        mCurrId = viewId;

        // The new child's index equals the child count taken before adding it, because addView
        // appends at the end.
        if (arrayID[viewId] == -1)
        {
            int count = mViewFlipper.getChildCount();
            // the password-setting view is created whatever the id is
            TYRegisterSetPwd setPwdView = new TYRegisterSetPwd(mContext, phone, vcode);
            mViewFlipper.addView(setPwdView);

            arrayID[viewId] = count;
        }

        if (viewId > -1)
        {
            if (isInDirection)
            {
                setLeftAnim();
            }
            else
            {
                setRightAnim();
            }
            mViewFlipper.setDisplayedChild(arrayID[viewId]);
        }
    }


    /**
     * Shows the page for viewId, building it on first use. isInDirection true slides with the
     * left-push animations and false with the right-push ones; showPrevious always passes false.
     */
    public static void setDisplayedChild(int viewId, boolean isInDirection)
    {
        if (viewId == mCurrId)
        {
            return;
        }

        ViewFlipper mViewFlipper = BPLoginDialog.getViewFlipper();
        mCurrId = viewId;

        if (arrayID[viewId] == -1)
        {
            int count = mViewFlipper.getChildCount();
            View view = null;

            // Ids that share a page class still get separate instances and indexes; for example,
            // REGISTER and LOGIN_BY_ACCOUNT_REGISTER each build their own TYRegisterView.
            switch (viewId)
            {
            case BPLoginViewsHelper.VIEW_ID_LOGIN:
            {
                view = new TYLoginInitView(mContext);
                mViewFlipper.addView(view);
                break;
            }
            case BPLoginViewsHelper.VIEW_ID_REGISTER:
            {
                view = new TYRegisterView(mContext);
                mViewFlipper.addView(view);
                break;
            }
            case BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT:
            {
                view = new TYLoginByAccountView(mContext);
                mViewFlipper.addView(view);
                break;
            }

            case BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT_FROM_REGISTER:
            {
                view = new TYLoginByAccountView(mContext);
                mViewFlipper.addView(view);
                break;
            }
            case BPLoginViewsHelper.VIEW_ID_LOGIN_WITH_ACCOUNT:
            {
                view = new TYInitWithAccView(mContext);
                mViewFlipper.addView(view);
                break;
            }
            case BPLoginViewsHelper.VIEW_ID_REGISTER_WARNING_ACCOUNT_OCCUPIED:
            {
                view = new TYRegisterPhoneOccupiedWarningView(mContext);
                mViewFlipper.addView(view);
                break;
            }
            case VIEW_ID_LOGIN_BY_ACCOUNT_REGISTER:
            {
                view = new TYRegisterView(mContext);
                mViewFlipper.addView(view);
                break;
            }

            case VIEW_ID_FIND_PASSWORD_FROM_REGISTER_WARNING:
            {
                view = new TYFindPwdView(mContext);
                mViewFlipper.addView(view);
                break;
            }
            
            case VIEW_ID_FIND_PASSWORD:
            {
                view = new TYFindPwdView(mContext);
                mViewFlipper.addView(view);
                break;
            }

            case VIEW_ID_FAST_ENTER:
            {
                view = new BPFastEnterView(mContext);
                mViewFlipper.addView(view);
                break;
            }
            }

            arrayID[viewId] = count;
        }

        if (viewId > -1)
        {
            if (isInDirection)
            {
                setLeftAnim();
            }
            else
            {
                setRightAnim();
            }
            mViewFlipper.setDisplayedChild(arrayID[viewId]);
        }

    }


    /**
     * Back navigation: each current id leads to a fixed earlier page, always with the rightward
     * animation. From REGISTER or LOGIN_BY_ACCOUNT, the target depends on whether at least one
     * saved account exists.
     */
    public static void showPrevious()
    {
        if (BPLoginViewsHelper.VIEW_ID_REGISTER == mCurrId)
        {
        	// A null account list and an empty one both fall through to the plain login page.
        	if (BPAccountHelper.getAccounts(mContext) != null && BPAccountHelper.getAccounts(mContext).size() >= 1)
            {
                setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_WITH_ACCOUNT, false);
            }
            else
            {
                setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN, false);
            }
        	
        }else if(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT == mCurrId)
        {
        	if (BPAccountHelper.getAccounts(mContext) != null && BPAccountHelper.getAccounts(mContext).size() >= 1)
            {
                setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_WITH_ACCOUNT, false);
            }
            else
            {
                setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN, false);
            }
        	
        }else if (VIEW_ID_FAST_ENTER == mCurrId)
        {
            setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN, false);
        }else if(BPLoginViewsHelper.VIEW_ID_LOGIN == mCurrId)
        {
        	// Back from the root login page closes the dialog and resets this helper, so the next
        	// dialog starts with no cached pages and a null context until init runs again.
        	BPLoginUtil.dismissDiagListen();
            BPLoginViewsHelper.init(null, null);
        }else if(VIEW_ID_FIND_PASSWORD == mCurrId)
        {
        	setDisplayedChild(VIEW_ID_LOGIN_BY_ACCOUNT, false);
        }else if(VIEW_ID_LOGIN_BY_ACCOUNT_FROM_REGISTER == mCurrId)
        {
        	setDisplayedChild(VIEW_ID_REGISTER_WARNING_ACCOUNT_OCCUPIED, false);
        }else if(VIEW_ID_LOGIN_BY_ACCOUNT_REGISTER == mCurrId)
        {
        	setDisplayedChild(VIEW_ID_LOGIN_BY_ACCOUNT, false);
        }else if(VIEW_ID_FIND_PASSWORD_FROM_REGISTER_WARNING == mCurrId)
        {
        	setDisplayedChild(VIEW_ID_REGISTER_WARNING_ACCOUNT_OCCUPIED, false);
        }else if(VIEW_ID_REGISTER_WARNING_ACCOUNT_OCCUPIED== mCurrId)
        {
        	setDisplayedChild(VIEW_ID_REGISTER, false);
        }else if(VIEW_ID_LOGIN_WITH_ACCOUNT == mCurrId)
        {
        	// The cast relies on this id always being built as a TYInitWithAccView. While its
        	// account dialog is open, back is consumed and the page stays.
        	TYInitWithAccView initWithAccView = (TYInitWithAccView) getView(mCurrId);
        	boolean isAccDialogShown = initWithAccView.isAccDialogShown();
        	if(!isAccDialogShown)
        	{
        		BPLoginUtil.dismissDiagListen();
				BPLoginViewsHelper.init(null, null);
        	}
        }
    }


    /**
     * Forward transition; the animation resources are looked up by name through MResource on every
     * call.
     */
    private static void setLeftAnim()
    {
        ViewFlipper mViewFlipper = BPLoginDialog.getViewFlipper();
        mViewFlipper.setInAnimation(mContext, MResource.findAnim(mContext, "bp_push_left_in"));
        mViewFlipper.setOutAnimation(mContext, MResource.findAnim(mContext, "bp_push_left_out"));
    }


    private static void setRightAnim()
    {
        ViewFlipper mViewFlipper = BPLoginDialog.getViewFlipper();
        mViewFlipper.setInAnimation(mContext, MResource.findAnim(mContext, "bp_push_right_in"));
        mViewFlipper.setOutAnimation(mContext, MResource.findAnim(mContext, "bp_push_right_out"));
    }
}
