/*
 * Provides a form for creating or editing a delivery address: receiver name, phone, region,
 * detailed address and a default flag. onCreate reads the mode and any existing AddressInfo from
 * the arguments, and onViewCreated binds the views and fills them in edit mode. All edits collect
 * in the shared addressInfo object. The region comes either from a three-level picker or from
 * clipboard text checked on each onResume and offered in a confirm dialog. Both sources parse the
 * bundled address.json into separate caches. Save and delete (edit mode only) go through
 * OrderViewModel, and on success notify the host through OnEditAddressInfoCallback.save.
 */
package com.zenlato.app.module.order.ui.fragment

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlato.app.base.bean.order.Address
import com.zenlato.app.base.bean.order.AddressInfo
import com.zenlato.app.base.ext.checkPhone
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.getShapeDrawable
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.toStringBuilder
import com.zenlato.app.base.inter.DefaultTextWatcher
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.AddressUtils
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.base.widget.BasePopupWindow
import com.zenlato.app.module.order.OrderViewModel
import com.prinoza.hhw.android.R

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorAddressFragment : AbstractFragment(), View.OnClickListener {
    /**
     * Set only when the hosting context implements the interface; otherwise it stays null and
     * successful saves or deletes notify no one.
     */
    private var onEditAddressInfoCallback: OnEditAddressInfoCallback? = null
    private lateinit var tvAddressBefore: TextView
    /**
     * Despite the TextView-style name this is the editable detailed-address field; the region
     * label is tvAddressBefore.
     */
    private lateinit var tvAddressLast: EditText
    private lateinit var etUsername: EditText
    private lateinit var etPhone: EditText
    /**
     * true means create mode, false means edit mode; it decides whether addressInfo is loaded from
     * the arguments and whether the delete button is shown.
     */
    private var createOrEdit: Boolean = true
    private lateinit var btnSave: TextView
    private var isDefaultAddress = false
    private lateinit var defaultSwitch: SwitchMaterial
    /**
     * Accumulates every edit (picker, clipboard confirm, save) and is the object sent to
     * editAddressAsync, so the order of writes to it matters.
     */
    private lateinit var addressInfo: AddressInfo
    private val orderViewModel by viewModels<OrderViewModel>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an Activity host can supply the callback here; a parent fragment implementing the
        // interface is not detected.
        if (context is OnEditAddressInfoCallback) {
            onEditAddressInfoCallback = context
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getBoolean returns false for an absent key, so the true fallback applies only
        // when arguments is null; requireArguments on the next line then throws, so arguments are
        // effectively mandatory.
        createOrEdit = arguments?.getBoolean("CREATE_OR_EDIT") ?: true
        isDefaultAddress = requireArguments().getBoolean("IS_DEFAULT_ADDRESS")
        // In edit mode the AddressInfo must be stored under address_info; a missing entry reads as
        // null and the cast throws.
        addressInfo = if (!createOrEdit) {
            (requireArguments().getSerializable("address_info") as AddressInfo)
        } else {
            // Create mode starts from an empty AddressInfo whose fields the form fills in before
            // saving.
            AddressInfo(null, null, null, null, false, null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_editor_address, container, false)
    }

    /**
     * Implemented by the host Activity; save is called after a successful edit or delete so the
     * host can leave or refresh.
     */
    interface OnEditAddressInfoCallback {
        fun save()
    }

    /**
     * Flat cache for clipboard matching: all provinces, then each province's cities followed by
     * those cities' areas, with childList cleared on provinces and cities.
     */
    private val addressList = arrayListOf<Address>()
    /**
     * Picker level one; index i here lines up with index i in cityList and areaList.
     */
    private val provinceList = arrayListOf<Address>()
    /**
     * cityList[i] holds the cities of provinceList[i].
     */
    private val cityList = arrayListOf<List<Address>>()
    /**
     * areaList[i][j] holds the areas of city j of province i.
     */
    private val areaList = arrayListOf<List<List<Address>>>()

    /**
     * Kept so a second clipboard match does not stack another dialog and so onDestroyView can
     * dismiss it.
     */
    private var mAddressInfoDialog: Dialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delAdd = view.findViewById(R.id.delAdd)
        btnSave = view.findViewById(R.id.save)
        etUsername = view.findViewById(R.id.name_ed)
        etPhone = view.findViewById(R.id.phone_ed)
        tvAddressBefore = view.findViewById(R.id.address_tv)
        tvAddressLast = view.findViewById(R.id.real_ed)
        defaultSwitch = view.findViewById(R.id.defaultSwitch)
        // 19F is turned into a corner radius by the getCorner extension; the save button uses the
        // same two-color gradient as the clipboard dialog's confirm button.
        val corner = 19F.getCorner()
        btnSave.background = getGradientDrawable(
            corner, Color.parseColor("#FF2CCABF"), Color.parseColor("#FF119B8B")
        )
        // Edit mode pre-fills the form: the stored address text goes into the detail field and the
        // region label is rebuilt from areaId.
        if (!createOrEdit) {
            etUsername.setText(addressInfo.name)
            etPhone.setText(addressInfo.mobile)
            val areaId = addressInfo.areaId
            // getAddressMap is called on the current (main) thread before the coroutine starts;
            // only the view updates run inside it.
            val addressMap = AddressUtils.getAddressMap(requireContext())
            CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> }) {
                withContext(Dispatchers.Main) {
                    tvAddressLast.setText(addressInfo.address)
                    // The map is keyed by area id and its value is indexed 0..2 as province, city
                    // and area names; an unknown or null areaId leaves the region label empty,
                    // which save later rejects.
                    val strings = addressMap[areaId]
                    if (strings != null) {
                        tvAddressBefore.text = toStringBuilder(strings[0], strings[1], strings[2])
                    } else {
                        tvAddressBefore.text = ""
                    }
                }
            }
        }

        // Delete is hidden in create mode, which is what keeps deleteAddress from running with a
        // null addressId.
        delAdd.isVisible = !createOrEdit
        btnSave.setOnClickListener(this)
        tvAddressBefore.setOnClickListener(this)
        delAdd.setOnClickListener(this)
        defaultSwitch.isChecked = isDefaultAddress
        // In create mode, once isDefaultAddress came in true from the arguments, any toggle shows
        // the toast and forces the switch back on. In edit mode the switch updates the flag
        // freely.
        defaultSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (createOrEdit) {
                if (isDefaultAddress) {
                    "必须设置一个默认地址".showToast()
                    defaultSwitch.isChecked = true
                    return@setOnCheckedChangeListener
                }
            }
            isDefaultAddress = isChecked
        }

        etPhone.addTextChangedListener(object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Validation only starts at 11 characters, so shorter input shows no error while
                // typing; save still rejects it through checkPhone.
                if ((s?.length ?: 0) >= 11) {
                    if (checkPhone(s!!.toString()).not()) {
                        etPhone.error = "手机号码不合法"
                    }
                }
            }
        })

    }

    private fun showOptionPickerView() {
        lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, t -> t.printStackTrace() }) {
            // The json is parsed only while any of the three picker lists is empty, so later
            // openings reuse the parsed tree.
            if (provinceList.isNullOrEmpty() || cityList.isNullOrEmpty() || areaList.isNullOrEmpty()) {
                // Reading the asset and parsing it with Gson run on IO; the result returns to
                // Main, where the lists are filled.
                withContext(Dispatchers.IO) {
                    val inputStream = mContext.assets.open("address.json")
                    val buffer = BufferedReader(InputStreamReader(inputStream))
                    var str = buffer.readLine()
                    val builder = StringBuilder()
                    while (str != null) {
                        builder.append(str)
                        str = buffer.readLine()
                    }
                    val gson = Gson()
                    val listType = object : TypeToken<List<Address>>() {}.type
                    gson.fromJson<List<Address>>(builder.toString(), listType)
                }.apply {
                    provinceList.addAll(this)
                    // Splits the parsed tree into the picker's parallel shape. Example: provinces
                    // [P0 with cities C0 (areas A0, A1) and C1 (area A2)] gives cityList [[C0,
                    // C1]] and areaList [[[A0, A1], [A2]]].
                    forEach {
                        cityList.add(it.childList)
                        val cities = arrayListOf<List<Address>>()
                        it.childList.forEach { cities.add(it.childList) }
                        areaList.add(cities)
                    }
                }
            }
            val optionsPickerView =
                OptionsPickerBuilder(mContext) { province, city, area, _ ->
                    val province1 = provinceList[province]
                    val city1 = cityList[province][city]
                    val area1 = areaList[province][city][area]
                    // Names are joined with single spaces, so the label reads "Province City
                    // Area"; the clipboard path joins them without spaces.
                    val text = province1.name + " " + city1.name + " " + area1.name
                    tvAddressBefore.text = text
                    addressInfo.address = text
                    // areaId is the only region value submitted; on save addressInfo.address is
                    // overwritten with the detail text anyway.
                    addressInfo.areaId = area1.id
                }.build<Address>()
            optionsPickerView.setPicker(provinceList, cityList, areaList)
            optionsPickerView.show()
        }
    }

    companion object {
        /**
         * Callers pass the bundle holding CREATE_OR_EDIT, IS_DEFAULT_ADDRESS and, for editing,
         * address_info.
         */
        fun newInstance(bundle: Bundle) = EditorAddressFragment().apply {
            arguments = bundle
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clearPrimaryClip exists only from API 28, so older devices keep the clipboard as is; the
        // manager is dropped either way and fetched again on the next check.
        if (Build.VERSION.SDK_INT >= 28) {
            mClipboardManager?.clearPrimaryClip()
        }
        mClipboardManager = null
        mAddressInfoDialog?.dismiss()
        mAddressInfoDialog = null
    }

    private var mClipboardManager: ClipboardManager? = null

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen re-examines the clipboard;
        // showClipInfoDialog skips the call while a dialog is already showing.
        checkClipboard()

    }

    private fun checkClipboard() {
        if (mClipboardManager == null) {
            mClipboardManager =
                mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        val primaryClip = mClipboardManager?.primaryClip
        if (primaryClip != null) {
            // Only the first clip item is examined; an empty clip ends the check.
            if (primaryClip.itemCount == 0) return
            val itemAt = primaryClip.getItemAt(0)
            val text = itemAt?.text

            // 识别剪贴板中的收货地址
            lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
                throwable.printStackTrace()
            }) {
                // The clipboard cache is built from its own parse of address.json, so nulling
                // childList here leaves the picker lists untouched.
                if (addressList.isNullOrEmpty()) {
                    withContext(Dispatchers.IO) {
                        val inputStream = mContext.assets.open("address.json")
                        val buffer = BufferedReader(InputStreamReader(inputStream))
                        var str = buffer.readLine()
                        val builder = StringBuilder()
                        while (str != null) {
                            builder.append(str)
                            str = buffer.readLine()
                        }
                        val gson = Gson()
                        val listType = object : TypeToken<List<Address>>() {}.type
                        gson.fromJson<List<Address>>(builder.toString(), listType)
                    }.apply {
                        addressList.addAll(this)
                        // Provinces were added first; each province then contributes its cities,
                        // and each city its areas, before the child links are cut so the flat list
                        // holds only leaf copies.
                        forEach {
                            addressList.addAll(it.childList)
                            it.childList.forEach {
                                addressList.addAll(it.childList)
                                it.childList = null
                            }
                            it.childList = null
                        }
                    }
                }
                // A null or unparseable clip gives null at either step, and then no dialog
                // appears.
                val userAddress =
                    AddressConvert.parseAddress2(text?.toString())?.let {
                        AddressConvert.convertAdcode(
                            addressList,
                            it
                        )
                    }
                if (userAddress != null) {
                    showClipInfoDialog(userAddress)
                }
            }
        }
    }

    private fun showClipInfoDialog(userAddress: UserAddress) {
        // A visible dialog blocks a new one; a dismissed but still referenced one is discarded and
        // rebuilt.
        mAddressInfoDialog?.let {
            if (it.isShowing) return
            mAddressInfoDialog = null
        }
        mAddressInfoDialog = showMyDialog(mContext, R.layout.dialog_address_info)
        mAddressInfoDialog?.show()
        // The dialog root gets a white rounded background with a 10dp radius, converted to pixels
        // for the current screen density.
        mAddressInfoDialog?.findViewById<ConstraintLayout>(R.id.mDialogLayout)
            ?.setBackground(
                getShapeDrawable(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10F,
                    resources.displayMetrics
                ), Color.parseColor("#FFFFFFFF"))
            )
        val confirmCorner = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            15F,
            resources.displayMetrics
        )
        mAddressInfoDialog?.findViewById<AppCompatTextView>(R.id.tvConfirm)
            ?.also {
                it.background = getGradientDrawable(
                    confirmCorner,
                    Color.parseColor("#FF2CCABF"),
                    Color.parseColor("#FF119B8B")
                )
            }
            ?.apply {
                // Confirm copies the parsed fields into the form and sets areaId. The region label
                // is the three names concatenated without separators. addressInfo.address is not
                // touched here, since save replaces it with the detail text.
                singleClick {
                    etUsername.setText(userAddress.name)
                    etPhone.setText(userAddress.mobile)
                    val before =
                        (userAddress.province?.name ?: "") + (userAddress.city?.name ?: "") + (userAddress.area?.name
                            ?: "")
                    tvAddressBefore.text = before
                    tvAddressLast.setText(userAddress.detail)
                    addressInfo.areaId = userAddress.area?.id

                    mAddressInfoDialog?.dismiss()
                    mAddressInfoDialog = null
                }
            }

        // The cancel button background is a gray rounded ring: the outer rect uses 15dp corners
        // and the inner cut-out is inset 1dp on every side with the same radii.
        val mDrawable2 = ShapeDrawable(
            RoundRectShape(
                floatArrayOf(
                    confirmCorner, confirmCorner, confirmCorner, confirmCorner,            // 四个角的x,y半径
                    confirmCorner, confirmCorner,
                    confirmCorner, confirmCorner
                ),
                RectF(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1F,
                        resources.displayMetrics
                    ),
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1F,
                        resources.displayMetrics
                    ),
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1F,
                        resources.displayMetrics
                    ),
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1F,
                        resources.displayMetrics
                    )
                ),
                floatArrayOf(
                    confirmCorner, confirmCorner, confirmCorner, confirmCorner,            // 四个角的x,y半径
                    confirmCorner, confirmCorner,
                    confirmCorner, confirmCorner
                )
            )
        )
        mDrawable2.paint.also {
            it.color = Color.parseColor("#FFCDCDCD")
            it.style = Paint.Style.FILL_AND_STROKE
        }
        mAddressInfoDialog?.findViewById<AppCompatTextView>(R.id.tvCancel)
            ?.apply {
                background = mDrawable2
                singleClick {
                    mAddressInfoDialog?.dismiss()
                    mAddressInfoDialog = null
                }
            }


        val titleTv = mAddressInfoDialog?.findViewById<AppCompatTextView>(R.id.title1)
        val userNameTv =
            mAddressInfoDialog?.findViewById<AppCompatTextView>(R.id.tvUserName)
        val userName = userAddress.name
        // The name row is hidden only for an empty string; a null name keeps the row visible with
        // no text.
        if (userName != null && userName.isEmpty()) {
            titleTv?.isVisible = false
            userNameTv?.isVisible = false
        } else {
            userNameTv?.isVisible = true
            titleTv?.isVisible = true
            userNameTv?.text = userName
        }
        val phone = userAddress.mobile
        val phoneTitleTv = mAddressInfoDialog?.findViewById<AppCompatTextView>(R.id.title2)
        val phoneTv =
            mAddressInfoDialog?.findViewById<AppCompatTextView>(R.id.tvPhone)
        // The phone row follows the same rule: hidden when empty, shown when null.
        if (phone != null && phone.isEmpty()) {
            phoneTitleTv?.isVisible = false
            phoneTv?.isVisible = false
        } else {
            phoneTv?.isVisible = true
            phoneTitleTv?.isVisible = true
            phoneTv?.text = phone
        }

        val province = userAddress.province
        val city = userAddress.city
        val area = userAddress.area
        val addressTitleTv =
            mAddressInfoDialog?.findViewById<AppCompatTextView>(R.id.title3)
        val addressTv = mAddressInfoDialog?.findViewById<AppCompatTextView>(R.id.tvAddress)
        // The region row is hidden only when all three levels are null; any one present shows it,
        // with missing names as empty strings.
        if (province == null && city == null && area == null) {
            addressTitleTv?.isVisible = false
            addressTv?.isVisible = false
        } else {
            addressTv?.isVisible = true
            addressTitleTv?.isVisible = true
            addressTv?.text = "${province?.name ?: ""}${city?.name ?: ""}${area?.name ?: ""}"
        }
        val addressDetail = userAddress.detail
        val addressDetailTitleTv =
            mAddressInfoDialog?.findViewById<AppCompatTextView>(R.id.title4)
        val addressDetailTv =
            mAddressInfoDialog?.findViewById<AppCompatTextView>(R.id.tvAddressDetail)
        // Unlike the name and phone rows, the detail row requires a non-null, non-empty value to
        // be shown.
        if (addressDetail != null && addressDetail.isNotEmpty()) {
            addressDetailTv?.isVisible = true
            addressDetailTitleTv?.isVisible = true
            addressDetailTv?.text = addressDetail
        } else {
            addressDetailTitleTv?.isVisible = false
            addressDetailTv?.isVisible = false
        }
    }

    override fun onClick(v: View?) {
        // Dispatch compares view identity against the bound fields, so onViewCreated must have run
        // first.
        when (v) {
            tvAddressBefore -> {
                // The keyboard is closed first so the picker is not covered by it.
                KtTools.hideSoftKeyboard(v)
                showOptionPickerView()
            }
            delAdd -> {
                showDeleteAddressPopup()
            }
            btnSave -> {
                val username = etUsername.text?.trim()?.toString()
                // Checks run in this order and stop at the first failure: name, phone, region
                // label, detail text, then detail length.
                if (username.isNullOrEmpty()) {
                    getString(R.string.str_name_who_receive_the_good_can_not_be_null).showToast()
                    return
                }
                val phone = etPhone.text?.trim()?.toString()
                // or does not short-circuit, so checkPhone runs even when phone is empty; both
                // failures show the same message.
                if (phone.isNullOrEmpty() or checkPhone(phone!!).not()) {
                    getString(R.string.str_phone_who_receive_the_good_can_not_be_null).showToast()
                    return
                }
                val before = tvAddressBefore.text.toString().trim()
                if (before.isEmpty()) {
                    getString(R.string.str_province_address_can_not_be_null).showToast()
                    return
                }
                val detailAddress = tvAddressLast.text?.trim()?.toString()
                if (detailAddress.isNullOrEmpty()) {
                    getString(R.string.str_detail_address_can_not_be_null).showToast()
                    return
                }
                // Counts characters after trimming. Example: "12号楼" has length 3 and is rejected,
                // while "5栋302室" has length 6 and passes.
                if (detailAddress.length < 5) {
                    "详细地址长度不能小于5个字符".showToast()
                    return
                }
                // The form values are written into addressInfo before the request, so the areaId
                // set by the picker or clipboard goes out together with them.
                addressInfo.name = username.toString()
                addressInfo.mobile = phone
                addressInfo.address = detailAddress
                addressInfo.isDefault = isDefaultAddress
                // addressId is passed separately alongside the object; how a null id is handled is
                // left to editAddressAsync.
                launchWithNullResult2(
                    block = { orderViewModel.editAddressAsync(addressInfo, addressInfo.addressId) },
                    onSuccess = {
                        addressInfo.address = "$before $detailAddress"
                        onEditAddressInfoCallback?.save()
                    },
                    onError = {},
                )
            }
        }
    }

    private lateinit var delAdd: TextView

    private fun showDeleteAddressPopup() {
        // A full-screen, focusable popup reuses the dialog_refund layout and only changes its
        // title text.
        val basePopupWindow =
            BasePopupWindow.Builder(requireContext()).layout(R.layout.dialog_refund)
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.MATCH_PARENT).touchable(true).focusable(true)
                .outsideTouchable(true).build().create()
        basePopupWindow.contentView.also {
            val cancel = it.findViewById<TextView>(R.id.tvCancel)
            cancel.setOnClickListener {
                basePopupWindow.dismiss()
            }
            val confirm = it.findViewById<TextView>(R.id.tvConfirm)
            // The popup is dismissed before the request starts, so a failed delete leaves no
            // confirmation on screen.
            confirm.setOnClickListener {
                basePopupWindow.dismiss()
                deleteAddress()
            }
            val title = it.findViewById<TextView>(R.id.title)
            title.text = "确认删除该地址?"
        }
        // Anchored to the fragment's root view and centered with no offset.
        basePopupWindow.showAtLocation(
            view,
            Gravity.CENTER,
            0,
            0
        )
    }

    private fun deleteAddress() {
        // The addressId!! assertion relies on this path being reachable only in edit mode, where
        // the delete button is visible.
        launchWithNullResult2(
            block = { orderViewModel.deleteAddressAsync(addressInfo.addressId!!) },
            onSuccess = {
                onEditAddressInfoCallback?.save()
            },
            onError = {},
            isShowLoading = true,
        )
    }


    /**
     * Holds the result of matching clipboard text against addressList. Each level is an Address
     * node and any field may be null, which showClipInfoDialog uses to decide which rows to show.
     */
    class UserAddress {
        var province: Address? = null
        var city: Address? = null
        var area: Address? = null
        var detail: String? = null
        var name: String? = null
        var mobile: String? = null

        override fun toString(): String {
            return "UserAddress(province=$province, city=$city, area=$area, detail=$detail, name=$name, mobile=$mobile)"
        }
    }
}
