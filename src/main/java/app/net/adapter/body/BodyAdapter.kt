package app.net.adapter.body

import app.net.result.ApiResult
import app.net.result.ResultAdapter

/**
 * BodyAdapterFactory's names for the one result mechanism of app.net.result: a service method
 * returning BodyCallAdapter<T> gets the ApiResult<T> of its call.
 */
typealias BodyCallAdapter<T> = ApiResult<T>

typealias BodyAdapter<T> = ResultAdapter<T>
