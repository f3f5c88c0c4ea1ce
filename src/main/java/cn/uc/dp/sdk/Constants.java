/*
 * Holds the SDK-wide fixed values: the tag and version, timing and size limits, the NGDID service
 * settings, a PEM certificate, and two enums that supply URL pieces. Mode gives the server base
 * address chosen at init, and MessageType gives the path suffix for each kind of message. Both
 * enums expose their values only to code in this package, through package-private abstract
 * methods.
 */
package cn.uc.dp.sdk;

import java.util.Arrays;
import java.util.List;

/**
 * SDK常量
 */
public abstract class Constants {
    public static final String SDK_TAG = "DPSDK";
    public static final String SDK_VERSION = "1.1.3";
    public static final String DELIMITER = "```";
    /**
     * 120000 ms. SDK.heartbeat sends a heartbeat on the first timer run after this much time has
     * passed since the previous one.
     */
    public static final int heartbeatInterval = 2 * 60 * 1000;
    /**
     * Seconds between the end of one timer run and the start of the next, as passed to
     * scheduleWithFixedDelay in SDK.onCheck.
     */
    public static final int postMessageInterval = 3;
    public static final int messageMax = 200000;
    //给游戏发日志的白名单列表
    public static final List<String> whiteList = Arrays.asList("1212110955", "463126331971", "462771152675", "464603389041", "470809577361");
    public static final String NGDID_WSG_KEY = "YOUR_NGDID_WSG_KEY";//用来给NGDID后台请求生成鉴权参数，与下面的NGDID_URL配对
    public static final String NGDID_URL = "http://api.base.example:8090";//与上面的NGDID_WSG_KEY配对

    /**
     * Each line ends in \n so that the concatenated string keeps the PEM line layout.
     */
    public static final String CERT = "-----BEGIN CERTIFICATE-----\n" +
            "MIICYTCCAcoCCQDZlz1u5HlS3zANBgkqhkiG9w0BAQUFADB1MQswCQYDVQQGEwJD\n" +
            "TjELMAkGA1UECAwCR0QxCzAJBgNVBAcMAkdaMRAwDgYDVQQKDAdBTElCQUJBMQsw\n" +
            "CQYDVQQLDAJVQzENMAsGA1UEAwwEdGVzdDEeMBwGCSqGSIb3DQEJARYPY29sZGxq\n" +
            "eUAxNjMuY29tMB4XDTE2MDExNDAxNDYzM1oXDTE3MDExMzAxNDYzM1owdTELMAkG\n" +
            "A1UEBhMCQ04xCzAJBgNVBAgMAkdEMQswCQYDVQQHDAJHWjEQMA4GA1UECgwHQUxJ\n" +
            "QkFCQTELMAkGA1UECwwCVUMxDTALBgNVBAMMBHRlc3QxHjAcBgkqhkiG9w0BCQEW\n" +
            "D2NvbGRsanlAMTYzLmNvbTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEApHmP\n" +
            "Zoj4EpyRjF8t4H6A7PJ0Jy3LHL6yMiy9aqzs86WknAqGPKcVO1wZRs59eLoRAGwx\n" +
            "ZtZho0YSt1wyIxbKetLkaWHs1ujDREDAXlIDVpQwlXsBXLPs5lUPchb1Kivf7ugZ\n" +
            "pQbBfjr0aa/OvVA/WvrrJGFS2PPxZXiGRYotKJkCAwEAATANBgkqhkiG9w0BAQUF\n" +
            "AAOBgQAZ8LVxOaqD+Bu4kBXZ6kOsvj7yK1+JuGmZ9sQZ7Q929u+JPvrgUInbKNVd\n" +
            "G+X2QF9RDfYzHz3K7vDBMjgOTYhR+6otdqCt/ZdCw43gyq+AMBwFbncY/e4NURai\n" +
            "np4u0tSAh5qHbYwi+b5JGKhco3UWHaKbA/ap9/SZgvEIp0gu2Q==\n" +
            "-----END CERTIFICATE-----";

    public enum MessageType {
        //用户事件
        USEREVENT {
            String getSubPath() {
                // The braces mark a device id token, so this path differs per device, while the
                // DEVICE path is fixed.
                return "/devices/{deviceId}/events";
            }
        },
        //设备，更新设备信息
        DEVICE {
            String getSubPath() {
                return "/devices";
            }
        },
        ;

        abstract String getSubPath();
    }

    public enum Mode {
        //开发
        DEVELOPMENT {
            String getUrl() {
                return "https://10.20.37.109:443/api/v2";
            }
        },
        //测试
        TEST {
            String getUrl() {
                return "http://report.data.example:8080/api/v2";
            }
        },
        //生产
        PRODUCTION {
            @Override
            String getUrl() {
                return "https://log.rts.data.example:8083/api/v2";
            }
        }
        ;

        abstract String getUrl();
    }
}
