package com.lanvaria.musicdownloader.bean

import java.io.Serializable

/**
 * 抽象数据对象实体
 */
open class BaseModel : Serializable
