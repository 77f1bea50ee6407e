package com.lanvazo.pbx.domain;

/**
 * @ClassName: DomainEnvironment
 * @Description: Easi.io domain environment
 */
public class DomainEnvironment {

    /**
     * Aliyun sip server 1 environment domain ID
     */
    public static final int ALIYUN_1_ENVRIONMENT_DOMAIN_ID = 7;
    /**
     * AWS sip server environment domain ID
     */
    public static final int AWS_ENVIRONMENT_DOMAIN_ID = 9;
    /**
     * Test sip server environment domain ID
     */
    public static final int TEST_ENVRIONMENT_DOMAIN_ID = 8;
}
