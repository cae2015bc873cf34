/*
 * Wraps the OkHttp client that the preview cache manager holds as its downloader.
 */
package com.jalderel.ai.feature.create.fast.final_

import okhttp3.OkHttpClient

class PreviewDownloader(val client: OkHttpClient)
