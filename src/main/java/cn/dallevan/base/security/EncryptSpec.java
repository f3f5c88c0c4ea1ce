/*
 * Carries the key and IV fixed at construction, plus mode, key id and extra text set afterwards. A
 * `RemoteRequest` supplies it and `RemoteObject` hands it to `parseBody`. Arrays are stored and
 * returned as given.
 */
package cn.dallevan.base.security;

public class EncryptSpec {
    private EncryptMode mode;
    private byte[] key;
    private byte[] iv;
    private String keyId;
    private String extra;


    public EncryptSpec(byte[] key, byte[] iv){
        this.key = key;
        this.iv = iv;
    }

    public void setMode(EncryptMode mode){
        this.mode = mode;
    }

    public EncryptMode getMode(){
        return mode;
    }

    public byte[] getKey(){
        return this.key;
    }

    public byte[] getIv(){
        return this.iv;
    }

    public void setKeyId(String val){
        this.keyId = val;
    }

    public void setExtra(String val){
        this.extra = val;
    }

    public String getKeyId(){
        return this.keyId;
    }

    public String getExtra(){
        return this.extra;
    }

}
