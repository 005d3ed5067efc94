/*
 * Fetches the advertisement list without parameters of its own and reads the reply as a
 * BasicListResult of MainAdvertisement items.
 */
package com.caltatia.ttx.net.apis.user.discover;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.MainAdvertisement;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/find/advert/list")
public class AdvertisementApi extends Api<BasicListResult<MainAdvertisement>> {
}
