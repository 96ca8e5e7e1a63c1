package com.common.mvvm.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Base of the app's ViewModels (BaseVMActivity and BaseVMFragment take one).
 */
open class BaseViewModel : ViewModel()
