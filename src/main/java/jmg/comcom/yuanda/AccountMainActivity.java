/*
 * Hosts five menu fragments in one container and shows one at a time. onCreate runs initData,
 * which recovers any fragments the fragment manager restored and then selects MINE. setFragment
 * first hides every known fragment, then adds the chosen one on first use or shows it again, and
 * records the choice in CLICK_TYEP. Fragments are kept alive and hidden instead of replaced, so
 * each keeps its own state while another is shown.
 */
package jmg.comcom.yuanda;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import jmg.comcom.fragment.AboutUsFragment;
import jmg.comcom.fragment.AccountManageFragment;
import jmg.comcom.fragment.MessageFragment;
import jmg.comcom.fragment.MineFragment;
import jmg.comcom.fragment.UseHelpFragment;
import jmg.comcom.yuanda.yuanda.R;

public class AccountMainActivity extends BaseActivity implements View.OnClickListener {

    private MineFragment mineFragment;
    private AccountManageFragment accountManageFragment;
    private MessageFragment messageFragment;
    private AboutUsFragment aboutUsFragment;
    private UseHelpFragment useHelpFragment;
    FragmentTransaction ft;
    FragmentManager fragmentManager;
    /**
     * Each constant's name doubles as the fragment tag, which ties the lookups in initData to the
     * adds in setFragment.
     */
    public enum FragmentMenu{
        MINE,ACCOUNT,MESSAGE,HELP,US
    }
    /**
     * Last menu entry passed to setFragment. It starts null until initData selects MINE.
     */
    public  FragmentMenu CLICK_TYEP;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initview();
        initData();
        initListener();
    }

    private void initview() {

    }

    private void initListener() {
    }

    private void initData() {
        fragmentManager=getSupportFragmentManager();
        // After a restore the manager already holds the fragments added before, under their
        // menu entry's name.
        mineFragment = (MineFragment) fragmentManager.findFragmentByTag(FragmentMenu.MINE.name());
        accountManageFragment = (AccountManageFragment) fragmentManager.findFragmentByTag(FragmentMenu.ACCOUNT.name());
        messageFragment = (MessageFragment) fragmentManager.findFragmentByTag(FragmentMenu.MESSAGE.name());
        useHelpFragment = (UseHelpFragment) fragmentManager.findFragmentByTag(FragmentMenu.HELP.name());
        aboutUsFragment = (AboutUsFragment) fragmentManager.findFragmentByTag(FragmentMenu.US.name());
        // Always starts on MINE, also after a restore, and a restored fragment is shown rather
        // than added a second time.
        setFragment(FragmentMenu.MINE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 设置显示的fragment
     */
    public void setFragment(FragmentMenu menu ) {
                // Hiding everything first leaves only the fragment shown below visible. Both
                // transactions are queued on the same manager and run in commit order.
                hide();
           // A null menu throws NullPointerException on this switch, and no current constant
           // reaches the default branch.
           switch (menu)
           {
               case MINE:
                   CLICK_TYEP= FragmentMenu.MINE;
                   // A null field means the fragment was neither created in this session nor found
                   // by tag, so it is created and added to flLayout under the menu's name.
                   if (mineFragment == null) {
                       mineFragment = new MineFragment();
                       // commitAllowingStateLoss lets the change go through even after the
                       // activity's state is saved, at the cost of it not being kept if the
                       // activity is later recreated.
                       fragmentManager.beginTransaction().add(R.id.flLayout, mineFragment, menu.name()).commitAllowingStateLoss();
                   } else {
                       // Already added, so showing undoes the hide done just before.
                       fragmentManager.beginTransaction().show(mineFragment).commitAllowingStateLoss();
                   }
                   break;
               case ACCOUNT:
                   CLICK_TYEP= FragmentMenu.ACCOUNT;
                   if (accountManageFragment == null) {
                       accountManageFragment = new AccountManageFragment();
                       fragmentManager.beginTransaction().add(R.id.flLayout, accountManageFragment, menu.name()).commitAllowingStateLoss();
                   } else {
                       fragmentManager.beginTransaction().show(accountManageFragment).commitAllowingStateLoss();
                   }
                   break;
               case MESSAGE:
                   CLICK_TYEP= FragmentMenu.MESSAGE;
                   if (messageFragment == null) {
                       messageFragment = new MessageFragment();
                       fragmentManager.beginTransaction().add(R.id.flLayout, messageFragment, menu.name()).commitAllowingStateLoss();
                   } else {
                       fragmentManager.beginTransaction().show(messageFragment).commitAllowingStateLoss();
                   }
                   break;
               case HELP:
                   CLICK_TYEP= FragmentMenu.HELP;
                   if (useHelpFragment == null) {
                       useHelpFragment = new UseHelpFragment();
                       fragmentManager.beginTransaction().add(R.id.flLayout, useHelpFragment, menu.name()).commitAllowingStateLoss();
                   } else {
                       fragmentManager.beginTransaction().show(useHelpFragment).commitAllowingStateLoss();
                   }
                   break;
               case US:
                   CLICK_TYEP= FragmentMenu.US;
                   if (aboutUsFragment == null) {
                       aboutUsFragment = new AboutUsFragment();
                       fragmentManager.beginTransaction().add(R.id.flLayout, aboutUsFragment, menu.name()).commitAllowingStateLoss();
                   } else {
                       fragmentManager.beginTransaction().show(aboutUsFragment).commitAllowingStateLoss();
                   }
                   break;
               default:
                   break;
           }


    }

    /**
     * 隐藏所有fragment
     */
    private void hide() {
        // Collects the hides in one support-library transaction so they apply together, and
        // fragments never created are skipped.
        android.support.v4.app.FragmentTransaction transaction=fragmentManager.beginTransaction();

        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (accountManageFragment != null) {
            transaction.hide(accountManageFragment);
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (aboutUsFragment!= null) {
            transaction.hide(aboutUsFragment);
        }
        if (useHelpFragment!= null) {
            transaction.hide(useHelpFragment);
        }
        transaction.commitAllowingStateLoss();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
