package app.net.adapter.result

import app.net.result.ApiResult
import app.net.result.ResultAdapter

/**
 * ResultOrBodyAdapterFactory's names for the one result mechanism of app.net.result: a service
 * method returning CallResult<T> (or Call<CallResult<T>>) gets the ApiResult<T> of its call.
 */
typealias CallResult<T> = ApiResult<T>

typealias ResultCallAdapter<T> = ResultAdapter<T>
