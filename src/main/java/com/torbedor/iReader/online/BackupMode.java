package com.torbedor.iReader.online;

/** 保存 恢复 模式 */
enum BackupMode
{

    /** 备份模式【保存】 */
    BACKUP,
    /** 恢复模式【还原】 */
    RESTORE

}
