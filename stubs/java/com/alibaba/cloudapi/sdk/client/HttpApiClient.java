// Stand-in for the aliyun API gateway Android client (com.alibaba.cloudapi.sdk.client.HttpApiClient): the served sdk-core-java OkHttp3Client does its job.
package com.alibaba.cloudapi.sdk.client;

/**
 * OkHttp3Client builds the URL from scheme+host+path, sends POST_FORM params as a form body, adds X-Ca-Key and the
 * gateway signature headers, and copies code/headers/body into ApiResponse; async callbacks run on the OkHttp thread.
 */
public class HttpApiClient extends OkHttp3Client {
}
