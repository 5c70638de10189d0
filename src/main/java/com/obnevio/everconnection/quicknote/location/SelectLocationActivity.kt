/*
 * Lets the user pick a place and returns it to the caller, either as the "my location" row or as a
 * point of interest found near the device. onCreate builds the search box and the list, then
 * starts a one-shot location request. When a fix arrives, receiveLocation stores it, adds the
 * default rows and runs a nearby POI search. Later text edits and scrolls to the bottom reuse that
 * stored fix, and nearby and pageNum carry paging state between startPoiSearch and loadMore.
 * Tapping a row ends the activity with that row's name and address.
 */
package com.obnevio.everconnection.quicknote.location

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.search.ActionModeListeningEditText
import com.evernote.ui.widget.BaseTextWatcher
import com.evernote.util.ActionBarUtil
import com.evernote.util.KeyboardUtil
import com.obnevio.everconnection.R

/**
 * 选取地理位置页面
 */
class SelectLocationActivity : EvernoteFragmentActivity(), LocationCallback {
    val TAG = "SelectLocationActivity"
    /** 定位相关 */
    var locationClient: LocationClient? = null
    /**
     * A single listener instance; initData points its callback at this activity before registering
     * it with the location client.
     */
    val myLocationListener: MyLocationListener = MyLocationListener()
    var bdLocation: BDLocation? = null

    /**
     * 获取视图
     */
    val rvPoiList by lazy { findViewById(R.id.recyclerView) as RecyclerView }
    val searchEditText by lazy { findViewById(R.id.search) as ActionModeListeningEditText }
    val searchClearIcon by lazy { findViewById(R.id.search_clear) as ImageView }
    val backIcon by lazy { findViewById(R.id.back) as ImageView }

    /** poi搜索 */
    var poiSearch: PoiSearch? = null
    /**
     * Holds the options of the latest search so that loadMore can ask for the next page with the
     * same centre, radius and keyword.
     */
    var nearby: PoiNearbySearchOption? = null

    /**
     * Set in initDefaultPoi before any search can run, because startPoiSearch needs bdLocation and
     * bdLocation is only set just before initDefaultPoi is called.
     */
    lateinit var firstPoiItem: PoiInfo
    var secondPoiItem: PoiInfo? = null

    lateinit var adapter: PoiItemAdapter

    /** 分页相关 */
    var pageNum: Int = 0
    var pageSize: Int = 20

    /**
     * Starts as the fix's location description, then follows whatever the user types.
     */
    var keyWord: String = ""

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        val token = searchEditText.applicationWindowToken
        KeyboardUtil.hideKeyboardWithToken(this, token, 0)
    }

    fun initData() {
        //在初始化百度地图SDK之前设置同意隐私协议
        SDKInitializer.setAgreePrivacy(applicationContext, true)
        // Initialisation errors are swallowed. If the client can't be built, locationClient stays
        // null and the method returns below, so no fix and no search ever happen.
        try {
            SDKInitializer.initialize(applicationContext)
        } catch (e: Exception) {
        }
        LocationClient.setAgreePrivacy(true)
        try {
            locationClient = LocationClient(application)
        } catch (e: Exception) {
        }
        //注册定位请求回调
        if (locationClient == null) return
        // The callback is set before registering, so the first result cannot reach a listener with
        // no callback.
        myLocationListener.callback = this
        locationClient!!.registerLocationListener(myLocationListener)
        //配置定位SDK参数
        val option = LocationClientOption()
        //设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        //设置定位请求间隔(毫秒) 0 只定位一次
        option.setScanSpan(0)
        //设置是否需要返回位置POI信息
        option.setIsNeedLocationPoiList(true)
        //设置是否使用gps
        option.setOpenGps(true)
        option.setIgnoreKillProcess(false)
        option.SetIgnoreCacheException(true)
        //是否允许GPS仿真结果
        option.setEnableSimulateGps(false)
        //设置是否需要地址信息
        option.setIsNeedAddress(true)
        option.setNeedNewVersionRgc(true)
        //可选，设置是否需要返回位置描述信息
        option.setIsNeedLocationDescribe(true)
        //设置是否需要返回位置POI信息
        option.setIsNeedLocationPoiList(true)
        //配置定位参数
        locationClient!!.setLocOption(option)
        //  开启定位
        if (locationClient!!.isStarted) {
            locationClient!!.stop()
        }
        // Any running client is stopped first, so start always begins a fresh single request under
        // the options just set.
        locationClient!!.start()
    }

    /**
     * 初始化默认的地址条目数据
     */
    fun initDefaultPoi() {
        //我的位置
        firstPoiItem = PoiInfo()
        // The "my location" row carries an empty address. It is added even when no fix exists yet.
        firstPoiItem.name = getString(R.string.yx_connection_location)
        firstPoiItem.address = ""
        adapter.setFirstPoi(firstPoiItem)

        //附近的位置
        val bdLocation = this.bdLocation ?: return
        // The second row exists only after a fix, using its location description as the name and
        // its street address.
        secondPoiItem = PoiInfo()
        secondPoiItem!!.name = bdLocation.locationDescribe
        secondPoiItem!!.address = bdLocation.addrStr
        adapter.setSecondPoi(secondPoiItem!!)
    }

    fun initRvUI() {
        adapter = PoiItemAdapter()
        adapter.setItemClick { position, poiItem ->
            Log.i(TAG, "position=$position, poiItem=$poiItem")
            // The caller receives the chosen row under "name" and "detail", with RESULT_OK.
            val intent = Intent()
            intent.putExtra("name", poiItem.name)
            intent.putExtra("detail", poiItem.address)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        rvPoiList.adapter = adapter
        val layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        rvPoiList.layoutManager = layoutManager
        rvPoiList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    //滑动停止
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        //获取最后一个完全可见view的位置
                        val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        // =全部长度-1时，表示滑到了底部
                        if (lastVisibleItemPosition == (adapter.itemCount - 1)) {
                            // Fires when scrolling stops with the last row fully visible. For
                            // example, with the two default rows plus 20 results, itemCount is 22
                            // and position 21 triggers the load.
                            Log.i(TAG, "onScrollStateChanged: load more")
                            loadMore()
                        }
                    }
                }
            }
        })
    }

    /**
     * 搜索框相关
     */
    fun initSearchUI() {
        backIcon.setOnClickListener {
            finish()
        }
        searchEditText.isFocusable = true
        searchEditText.isFocusableInTouchMode = true
        searchEditText.requestFocus()
        searchEditText.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The clear icon shows only while the box has text.
                if (s.isNotEmpty()) searchClearIcon.visibility = View.VISIBLE
                else searchClearIcon.visibility = View.GONE
                keyWord = s.toString()
                // Every edit restarts the search from page 0. Before the first fix, startPoiSearch
                // returns at once and nothing is searched.
                startPoiSearch()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        searchEditText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
                            && event.action == KeyEvent.ACTION_DOWN)) {
                // Enter or the search key only hides the keyboard and consumes the event, since
                // searching already follows each edit.
                hideKeyboard()
                true
            } else false
        }
        searchClearIcon.setOnClickListener {
            // Emptying the text fires afterTextChanged, which hides this icon and runs a search
            // with an empty keyword.
            searchEditText.setText("")
        }
    }

    /**
     * 加载更多
     */
    fun loadMore() {
        // Post-increment sends the current page and then advances it. After a fresh search pageNum
        // is 1, so the first loadMore requests page 1 and leaves 2. It reuses the current
        // PoiSearch, so results pass the identity check in the listener.
        nearby?.mPageNum = pageNum++
        poiSearch?.searchNearby(nearby)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location)
        initSearchUI()
        // initRvUI runs before initData, so adapter exists before any location callback can call
        // initDefaultPoi.
        initRvUI()
        initData()
        ActionBarUtil.setStatusBarColor(
                this, resources.getColor(R.color.everconnection_day_fff7f8f9)
        )
    }

    /**
     * 加载等待框
     *
     * @param id   id == 828
     */
    override fun onCreateDialog(id: Int): Dialog {
        // Only id 828 builds a progress dialog that can't be cancelled by back or an outside tap.
        // The same id is removed when results arrive and on destroy.
        return if (id == 828) {
            val dialog = ProgressDialog(this)
            dialog.setMessage(getString(R.string.loading))
            dialog.isIndeterminate = true
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog
        } else super.onCreateDialog(id)
    }

    override fun onDestroy() {
        // adapter is always set by onCreate, so clearAll is reached here without an uninitialised
        // access.
        betterRemoveAllDialogs(828)
        locationClient?.stop()
        adapter.clearAll()
        poiSearch?.destroy()
        super.onDestroy()
    }

    override fun isPinLockable(): Boolean = true

    /**
     * 定位成功回调
     *
     * @param location location
     */
    override fun receiveLocation(location: BDLocation) {
        // Besides storing the fix, this seeds the keyword from its location description, so the
        // first nearby search is centred on the fix and matches that description. The text in the
        // search box is left unchanged.
        this.bdLocation = location
        //初始化默认poi条目
        initDefaultPoi()
        //重新定位后开始poi搜索
        keyWord = location.locationDescribe
        startPoiSearch()
    }

    class MyLocationListener : BDAbstractLocationListener() {
        var callback: LocationCallback? = null

        /**
         * Results whose locType is neither code are dropped. With a scan span of 0 no further
         * result follows, so the callback never fires.
         */
        override fun onReceiveLocation(location: BDLocation) {
            //61： gps定位结果，gps定位成功
            //161: 网络定位结果，网络定位成功
            if (location.locType == 61 || location.locType == 161) {
                callback?.receiveLocation(location)
            }
        }
    }

    /**
     * Puts paging back to page 0 and rebuilds the list with only the default rows. The second row
     * appears only if a fix produced one.
     */
    fun resetData() {
        pageNum = 0
        adapter.clearAll()
        adapter.setFirstPoi(firstPoiItem)
        if (secondPoiItem != null)
            adapter.setSecondPoi(secondPoiItem!!)
    }

    /**
     * poi搜索
     */
    fun startPoiSearch() {
        // Without a fix there is no centre for the search, so nothing is reset or requested.
        val bdLocation = this.bdLocation ?: return
        resetData()
        //Poi检索
        val search = PoiSearch.newInstance()
        // Each search gets a new PoiSearch and replaces the field. A result arriving on an older
        // instance fails the identity check below and is ignored.
        poiSearch = search
        nearby = PoiNearbySearchOption()
        nearby!!.mLocation = LatLng(bdLocation.latitude, bdLocation.longitude)
        nearby!!.mRadius = 10000//附近范围
        nearby!!.mKeyword = keyWord
        // The first page sent is 0, and pageNum becomes 1 for the next loadMore.
        nearby!!.mPageNum = pageNum++
        nearby!!.mPageCapacity = pageSize
        //设置poi检索结果回调
        poiSearch?.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
            override fun onGetPoiDetailResult(result: PoiDetailResult?) {
            }

            override fun onGetPoiResult(result: PoiResult?) {
                // Also skips results that arrive after the activity is finishing or destroyed.
                if (isFinishing || isDestroyed || search !== poiSearch) return
                betterRemoveAllDialogs(828)
                if (result != null) {
                    // Rows are added only for an error-free result with at least one POI. An empty
                    // or failed result leaves just the default rows.
                    if (result.error === SearchResult.ERRORNO.NO_ERROR) {
                        // 获取POI检索结果
                        if (result.allPoi.isEmpty()) return
                        adapter.setPoiList(result.allPoi)
                    }
                }
            }

            override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {
            }

            override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {
            }
        })
        poiSearch?.searchNearby(nearby)
    }

}
