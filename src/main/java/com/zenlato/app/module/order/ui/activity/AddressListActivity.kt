/*
 * Hosts the address list and the address editor in one container, swapping fragments by hand and
 * keeping the toolbar title in step. The list fragment calls selectAddress, createAddress and
 * onEdit, and the editor calls save. currentFragment records whether an editor sits above the
 * list, and the back and close paths use it to drop the editor before leaving the activity. A
 * picked address goes back to the caller as the activity result unless the screen was opened from
 * the user profile.
 */
package com.zenlato.app.module.order.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.zenlato.app.base.bean.order.AddressInfo
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.order.ui.fragment.AddressListFragment
import com.zenlato.app.module.order.ui.fragment.EditorAddressFragment
import com.prinoza.hhw.android.R

class AddressListActivity : MultiStatusActivity(),
    EditorAddressFragment.OnEditAddressInfoCallback,
    AddressListFragment.OnEditAddressCallback {

    /**
     * Non-null only while an editor fragment sits over the list; save and the close paths reset
     * it.
     */
    var currentFragment: AbstractFragment? = null
    var fromUserProfile: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle.text = "地址管理"
        fromUserProfile = intent.getBooleanExtra("from_user_profile", false)

        // On recreation the fragment manager restores the fragments, so the list is added only on
        // a fresh start.
        if (savedInstanceState == null) showAddressListFragment(null)
    }

    val tagArr: Array<String> = arrayOf("tag1", "tag2", "tag3")

    companion object {

    }

    fun showAddressListFragment(list: List<AddressInfo>?) {
        val args = Bundle()
        val fragment = AddressListFragment.newInstance(args)

        // Replaces the base class's status fragment with the list in multiContainer.
        supportFragmentManager
                .beginTransaction()
                .remove(multiStatusFragment)
                .add(R.id.multiContainer, fragment)
                .commit()
    }

    override fun selectAddress(addressInfo: AddressInfo) {
        // When opened from the user profile, a pick neither sets a result nor closes the screen.
        if (fromUserProfile) {
            return
        }

        val extras = Bundle().apply {
            putSerializable("address_info", addressInfo)
        }

        setResult(Activity.RESULT_OK, Intent().putExtras(extras))
        finish()
    }

    override fun createAddress(isDefaul: Boolean) {
        val args = Bundle().apply {
            putBoolean("CREATE_OR_EDIT", true)
            putBoolean("IS_DEFAULT_ADDRESS", isDefaul)
        }
        val fragment = EditorAddressFragment.newInstance(args)
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        // The list is not removed, so the editor is stacked on top of it in the same container.
        currentFragment?.let {
            fragmentTransaction.remove(it)
        }
        fragmentTransaction.add(R.id.multiContainer, fragment).commit()
        currentFragment = fragment

        toolbarTitle.text = "新建收货地址"
    }

    override fun save() {
        val fragment = AddressListFragment.newInstance(Bundle())
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            fragmentTransaction.remove(it)
        }
        // Every list instance is removed as well as the editor, so only the fresh list remains;
        // for example, [list, editor] becomes [new list].
        supportFragmentManager.fragments.filterIsInstance<AddressListFragment>().forEach {
            fragmentTransaction.remove(it)
        }

        fragmentTransaction.add(R.id.multiContainer, fragment).commit()

        currentFragment = null

        toolbarTitle.text = "地址管理"
    }

    override fun onEdit(addressInfo: AddressInfo) {
        val args = Bundle().apply {
            putBoolean("CREATE_OR_EDIT", false)
            putBoolean("IS_DEFAULT_ADDRESS", addressInfo.isDefault)
            putSerializable("address_info", addressInfo)
        }
        val fragment = EditorAddressFragment.newInstance(args)
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            fragmentTransaction.remove(it)
        }

        fragmentTransaction.add(R.id.multiContainer, fragment).commit()

        currentFragment = fragment

        toolbarTitle.text = "编辑收货地址"
    }

    override fun finishCurrentActivity() {
        // When an editor is shown, closing removes only the editor and uncovers the list; when
        // there is none, the activity itself closes.
        currentFragment?.let {
            var fragmentTransaction = supportFragmentManager.beginTransaction()
            supportFragmentManager.popBackStack()
            fragmentTransaction.remove(it)
            fragmentTransaction.commit()
            currentFragment = null
        } ?: run {
            super.finishCurrentActivity()
        }
    }

    override fun onBackPressed() {
        // Works like finishCurrentActivity, except that with no editor it runs the default back
        // handling before the base class's close.
        currentFragment?.let {
            var fragmentTransaction = supportFragmentManager.beginTransaction()
            supportFragmentManager.popBackStack()
            fragmentTransaction.remove(it)
            fragmentTransaction.commit()
            currentFragment = null
        } ?: run {
            super.onBackPressed()
            super.finishCurrentActivity()
        }
    }
}
