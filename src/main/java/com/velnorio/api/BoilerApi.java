/*
 * Declares the boiler operations a client can call: listing, detail, status, history, create,
 * update, delete, bind and unbind, mode, temperature and schedule settings, reset, errors,
 * firmware, log upload, stats, query and request submission. Each returns an ApiResponse, and most
 * take an app id and a token along with the boiler's own fields.
 */
package com.velnorio.api;

public interface BoilerApi {
    /**
     * Interface fields are implicitly public, static and final, so this is one shared constant:
     * the configured base URL with "boilers/" appended.
     */
    static final String boilersUrl = ApiConfig.baseUrl + "boilers/";
    // 获取锅炉列表
    ApiResponse fetchBoilerList(String appId, String deviceName, String token, String userId, String mobile);
    // 获取锅炉详情
    ApiResponse fetchBoilerDetail(String appId, String boilerId, String token, int deviceName, String userId, String mobile);
    // 获取锅炉状态
    ApiResponse fetchBoilerStatus(String appId, String boilerId, String deviceName, String token, String userId, String mobile);
    // 获取锅炉历史数据
    ApiResponse fetchBoilerHistory(String appId, String boilerId, String deviceName, String token, String userId, String mobile, String fields);
    // 创建锅炉
    ApiResponse createBoiler(String appId, String boilerName, String location, String deviceName, String token);
    /**
     * Same inputs as createBoiler plus a model value.
     */
    ApiResponse createBoilerWithOptions(String appId, String boilerName, String location, String model, String deviceName, String token);
    // 更新锅炉信息
    ApiResponse updateBoiler(String appId, String boilerId, String boilerName, String location, String token);
    /**
     * Same inputs as updateBoiler plus a model value.
     */
    ApiResponse updateBoilerWithOptions(String appId, String boilerId, String boilerName, String location, String model, String token);
    // 删除锅炉
    ApiResponse deleteBoiler(String appId, String boilerId, String deviceName, String token, String userId);
    /**
     * Same inputs as deleteBoiler plus a trailing model value.
     */
    ApiResponse deleteBoilerWithOptions(String appId, String boilerId, String deviceName, String token, String userId, String model);
    // 绑定锅炉
    ApiResponse bindBoiler(String appId, String boilerId, String boilerName, String location, String token);
    /**
     * Same inputs as bindBoiler plus a model value.
     */
    ApiResponse bindBoilerWithOptions(String appId, String boilerId, String boilerName, String location, String model, String token);
    // 解绑锅炉
    ApiResponse unbindBoiler(String appId, String boilerId, String boilerName, String location, String token);
    // 设置锅炉模式
    ApiResponse setBoilerMode(String appId, String boilerId, String boilerName, String location, String token);
    // 设置锅炉温度
    ApiResponse setBoilerTemperature(String appId, String boilerId, String boilerName, String location, String token);
    // 设置锅炉定时
    ApiResponse setBoilerSchedule(String appId, String boilerId, String boilerName, String location, String token);
    // 重置锅炉
    ApiResponse resetBoiler(String appId, String boilerId, String boilerName, String location, String token);
    // 获取锅炉错误信息
    ApiResponse fetchBoilerErrors(String appId, String boilerId, String boilerName, String location, String token);
    // 获取锅炉固件
    ApiResponse fetchBoilerFirmware(String appId, String boilerId, String boilerName, String location, String token);
    // 上传锅炉日志
    ApiResponse uploadBoilerLog(String appId, String boilerId, String boilerName, String location, String token);
    // 获取锅炉统计
    ApiResponse fetchBoilerStats(String appId, String boilerId, String boilerName, String location, String token);
    /**
     * Takes the same five inputs as the settings and reset methods above.
     */
    ApiResponse queryBoiler(String appId, String boilerId, String boilerName, String location, String token);
    ApiResponse submitBoilerRequest(String appId, String boilerId, String boilerName, String location, String token);
}
