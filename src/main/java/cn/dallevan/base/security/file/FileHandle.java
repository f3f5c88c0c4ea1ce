package cn.dallevan.base.security.file;

import cn.dallevan.base.file.AssetFile;
import cn.dallevan.base.file.LocalFile;

/**
 * 加密文件类
 */
public class FileHandle{

    /**
     * Always returns null regardless of how the handle was built.
     */
    public byte[] read() throws Exception{
        return null;
    }

    /**
     * Always reports success and writes nothing.
     */
    public boolean write(byte[] data) throws Exception{
        return true;
    }

    /**
     * used to build a FileHandle, see {@link #FileHandle}
     */
    public static class Builder{

        /**
         * Sets the file path, a {@link cn.dallevan.base.file.LocalFile}
         */
        public Builder filePath(LocalFile filePath){
            return this;
        }

        /**
         * Sets the asset path, a {@link cn.dallevan.base.file.AssetFile}
         */
        public Builder assetPath(AssetFile assetPath){
            return this;
        }


        public Builder withDefaults(){
            return this;
        }

        /**
         * Set a user defined file encrypter
         */
        public Builder encrypter(SafetyFile.FileEncrypter encrypter){
            return this;
        }

        /**
         * Set the name of file MD5
         */
        public Builder md5KeyName(String md5KeyName){
            return this;
        }

        public Builder withNoop(){
            return this;
        }

        /**
         * @return a new FileHandle
         */
        public FileHandle build(){
            return new FileHandle();
        }

    }

}
