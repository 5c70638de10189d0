package com.obnevio.everconnection.viewmodel

import androidx.lifecycle.ViewModel

//BaseViewModel尽量坚持只在这里编写公共方法
abstract class BaseViewModel : ViewModel()
