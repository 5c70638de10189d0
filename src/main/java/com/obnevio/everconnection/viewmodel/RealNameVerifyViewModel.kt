/*
 * Runs real-name verification as two repository calls in one view-model coroutine: it checks the
 * server's binding state, then, given a bind code, binds the supplied ID card number and name.
 * Network calls run on the IO dispatcher, and results return to the launching context before
 * realNameLiveData is set. Observers get true only when binding returns Right.
 */
package com.obnevio.everconnection.viewmodel

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obnevio.audiotranscribe.functional.Either
import com.obnevio.everconnection.entity.req.BindUserRealNameIdentityRequest
import com.obnevio.everconnection.nameauth.network.RealNameRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 实名认证接口调用viewModel
 */
class RealNameVerifyViewModel : BaseViewModel() {

    val realNameRepository = RealNameRepository()
    val realNameLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    private var loadingDialog: AlertDialog? = null

    /**
     * 查询服务器绑定的实名信息，并执行绑定
     */
    fun checkAndBindTheRealNameFromServer(
            idCardNumber: String,
            realName: String,
            context: Context? = null
    ){
        viewModelScope.launch {

            val checkRealNameResult =
                    withContext(Dispatchers.IO) { realNameRepository.checkUserRealNameIdentity() }

            // A Right with a null payload exits before any value is set, so observers get no
            // result.
            if (checkRealNameResult is Either.Right) {
                // 查询结果为空时不更新状态
                val checkRes = checkRealNameResult.b ?: return@launch
                // Binding needs the server's bindCode, so a successful check without one is
                // reported as false.
                if (checkRes.isSuccess() && checkRes.bindCode != null) {
                    val bindRes = withContext((Dispatchers.IO)) {
                        realNameRepository.bindUserRealNameIdentity(
                                BindUserRealNameIdentityRequest(
                                        bindCode = checkRes.bindCode,
                                        idCardNumber = idCardNumber,
                                        realName = realName
                                )
                        )
                    }

                    if (bindRes is Either.Right) {
                        realNameLiveData.value = true
                    }

                    if (bindRes is Either.Left) {
                        realNameLiveData.value = false
                    }

                } else {
                    realNameLiveData.value = false
                }
            }
            // A Left from the check is reported as false without attempting to bind.
            if (checkRealNameResult is Either.Left) {
                realNameLiveData.value = false
            }
        }
    }
}
