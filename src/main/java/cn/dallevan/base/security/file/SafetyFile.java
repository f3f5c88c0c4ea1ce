/*
 * Stores a file's bytes encrypted and records the MD5 of those encrypted bytes under `md5KeyName`
 * through a keeper, by default the version prefs. `read` recomputes the MD5 over the stored bytes
 * and decrypts only when it matches the record. On a mismatch it deletes the file and the record
 * and returns null. `write` encrypts, writes, and updates the record only when the write succeeds.
 * Both the encrypter (default: `FileCipher`) and the keeper can be replaced, and must be set
 * before reading or writing to stay consistent with existing records.
 */
package cn.dallevan.base.security.file;

import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.security.FileCipher;
import cn.dallevan.base.security.Md5Util;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.pref.PrefFactory;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * @保护文件读写用. 读取时MD5校验失败会自动清除文件
 */
public class SafetyFile {

    /**
     * Keeps MD5 records in `PrefFactory.versionPrefs`, keyed by the name given to the constructor.
     */
    private final static FileMD5Keeper DEFAULT_MD5_KEEPER = new FileMD5Keeper() {
        @Override
        public String getMD5(String fileMD5Id) {
            return PrefFactory.versionPrefs.get(fileMD5Id,"");
        }

        @Override
        public void remove(String fileMD5Id) {
            PrefFactory.versionPrefs.remove(fileMD5Id);
        }

        @Override
        public void update(String fileMD5Id, String md5) {
            PrefFactory.versionPrefs.put(fileMD5Id, md5);
        }
    };

    /**
     * Delegates both directions to the shared `FileCipher` instance.
     */
    private final static FileEncrypter DEFAULT_ENCRYPTER = new FileEncrypter() {
        @Override
        public byte[] decrypt(byte[] source) {
            return FileCipher.getInstance().decrypt(source);
        }

        @Override
        public byte[] encrypt(byte[] source) {
            return FileCipher.getInstance().encrypt(source);
        }
    };

    /**
     * 不做加解密, 原样返回
     */
    public final static class PassThroughEncrypter implements FileEncrypter{
        public byte[] decrypt(byte[] source) {
            return source;
        }

        public byte[] encrypt(byte[] source) {
            return source;
        }
    }

    /**
     * The same name is used to store, look up and remove the record, so two files sharing a name
     * overwrite each other's MD5.
     */
    private String md5KeyName; //检查文件是否已被修改的key
    private LocalFile file;
    private FileMD5Keeper md5Keeper = DEFAULT_MD5_KEEPER;
    private FileEncrypter encrypter = DEFAULT_ENCRYPTER;


    /**
     * @param filePath 路径
     * @param md5KeyName md5Key名称，文件中存储的所有相关md5文件标识,prefs中对应的key
     */
    public SafetyFile(LocalFile filePath, String md5KeyName){
        this.file = filePath;
        this.md5KeyName = md5KeyName;
        // The check runs after assignment, so it validates the stored fields.
        Check.require(this.file != null && !StringUtil.isEmpty(this.md5KeyName));
    }

    /**
     * 设置md5存储对象
     * @param keeper 存储对象
     */
    public void setMd5Keeper(FileMD5Keeper keeper){
        // A null keeper fails `Check.require`; if that returns, the previous keeper stays in
        // place.
        if(keeper == null){
            Check.require(false,"Parameter of keeper cannot be null.");
            return;
        }
        this.md5Keeper = keeper;
    }


    /**
     * 设置加解密存储对象
     * @param encrypter 加解密对象
     */
    public void setEncrypter(FileEncrypter encrypter){
        if(encrypter == null){
            Check.require(false,"Parameter of encrypter cannot be null.");
            return;
        }
        this.encrypter = encrypter;
    }

    public boolean exists(){
        return file.exists();
    }

    public byte[] read() throws Exception{
        InputStream inputStream = file.toInputStream();
        if(inputStream == null){
            // A missing stream returns null without touching the file or its MD5 record.
            return null;
        }
        byte[] bytes = StreamUtil.readAndClose(inputStream);
        String calcMd5 = Md5Util.md5Hex(bytes);
        String storeMd5 = md5Keeper.getMD5(this.md5KeyName);
        // Hex case is ignored, so an upper-case stored digest still matches.
        if(StringUtil.equalsIgnoreCase(calcMd5,storeMd5)){
            bytes = encrypter.decrypt(bytes);
        }else{
            // Any mismatch, including a file written by other code or an absent record, removes
            // both the file and its record.
            file.delete();
            md5Keeper.remove(md5KeyName);
            bytes = null;
        }
        return bytes;
    }

    public boolean write(byte[] data) throws Exception{
        OutputStream outputStream = file.toOutputStream();
        // The MD5 is taken over the encrypted bytes, so `read` can verify before decrypting.
        data = encrypter.encrypt(data);
        if(StreamUtil.writeAndClose(data, outputStream)){
            // The record changes only after a successful write; a failed write returns false and
            // leaves the old record.
            md5Keeper.update(md5KeyName,Md5Util.md5Hex(data));
            return true;
        }else{
            return false;
        }
    }


    @Override
    public String toString() {
        String ret = "{";
        ret += "File:" + file.toString() + "\n";
        ret += "MD5Name:" + md5KeyName +"\n";
        ret += "Encrypter:";
        // Identity comparison, so only the shared default shows as `DEFAULT`; an equivalent custom
        // instance prints its own `toString`.
        if(encrypter == DEFAULT_ENCRYPTER){
            ret += "DEFAULT\n";
        }else{
            ret += encrypter.toString() + "\n";
        }
        ret += "MD5Keeper:";
        if(md5Keeper == DEFAULT_MD5_KEEPER){
            ret += "DEFAULT\n";
        }else{
            ret += md5Keeper.toString() + "\n";
        }
        ret += "}";
        return ret;
    }


    /**
     * 写入流中的文件加密接口
     */
    public interface FileEncrypter{
        /**
         * 对字节数组进行加密
         * @param source 源字节数组
         * @return 加密后的字节数组
         */
        byte[] encrypt(byte[] source);

        /**
         * 对字节数组进行解密
         * @param source 源字节数组
         * @return 解密后的字节数组
         */
        byte[] decrypt(byte[] source);
    }


    /**
     * 维护文件md5的存储接口
     */
    public interface FileMD5Keeper{

        /**
         * 查找某个文件id对应的的md5值
         * @param fileMD5Id 文件md5标识
         * @return fileMD5Id对应的文件md5值
         */
        String getMD5(String fileMD5Id);
        /**
         * 从已保存的MD5 信息中删除一个文件对应的MD5信息
         */
        void remove(String fileMD5Id);

        /**
         * 新增一个文件对应的MD5信息
         */
        void update(String fileMD5Id,String md5);
    }

}
