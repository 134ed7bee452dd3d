/*
 * Holds shared constants and small conversions for the trade processors: configuration key names,
 * asset class and price model codes, transaction and quote codes, message texts, and the order
 * status enum that CIBMTSTrade uses to pick an action. CreateClordID builds a fixed-width client
 * order ID from two helpers that cut or pad text to eight characters. The two Convert methods map
 * incoming codes to outbound ones and return -1 for anything they do not map.
 */
package cn.com.selmetix.aims.cfets.cstp.trade;

public class Convertor {
	public static final String COMPID = "CompID";
	public static final String SUBID = "SubID";
	public static final String CHANNEL = "Channel";
	public static final String IDSOUECE = "IDSouece";
	public static final String TeamLogo = "TeamLogo";
	public static final String Exchange = "Exchange";
	public static final String TestID = "TestID";
	public static final String CustomerCheck = "CustomerCheck";
	public static final String AlgoParamFilePath = "AlgoParamFilePath";
	public static final String Type = "Type";
	public static final String Options = "Options";
	public static final String ValueRange = "ValueRange";
	public static final String ShowType = "ShowType";
	public static final String Region = "Region";
	public static final String Step = "Step";
	public static final String NumInput = "numInput";
	public static final String Select = "select";
	public static final String IntType = "int";
	public static final String TimeType = "time";
	public static final String StringType = "string";
	public static final String PriceType = "Price";
	public static final String DoubleType = "double";

	/**
	 * The result is always 18 characters: "OD", eight from the user ID, then eight from the order
	 * number. For example, user "AB12" with order 345 gives "OD" + "AB120000" + "00000345" =
	 * "ODAB12000000000345". A null user ID throws NullPointerException in the helper.
	 */
	public static String CreateClordID(String strAppUserID, int nEMSOrderID) {
		String strClordID = "OD";
		strClordID += getRight8WithPadding(strAppUserID);
		String strEmsOrderID = String.valueOf(nEMSOrderID);
		// Numbers longer than eight digits keep only their last eight, so orders 100000001 and 1
		// both end in "00000001".
		strClordID += getRight8WithLeadingZeros(strEmsOrderID);
		return strClordID;
	}
	
	/**
	 * Keeps the rightmost eight characters, or pads on the right to eight, so "XYZ" becomes
	 * "XYZ00000". Every space is replaced after padding, so spaces already in the input also
	 * become '0': "A B" gives "A0B00000".
	 */
	public static String getRight8WithPadding(String input) {
		if (input.length() >= 8) {
			return input.substring(input.length() - 8);
		} else {
			// 不足8位则用空格填充在右边，然后将空格替换为0
			return String.format("%-8s", input).replace(' ', '0');
		}
	}

	/**
	 * Left-pads with '0' to eight characters or keeps the rightmost eight, so "42" becomes
	 * "00000042". A minus sign stays where it was, so "-5" becomes "000000-5".
	 */
	public static String getRight8WithLeadingZeros(String input) {
		if (input.length() >= 8) {
			// 如果长度超过或等于8，则取右边8位
			return input.substring(input.length() - 8);
		} else {
			// 如果长度不足8，则在左边补0
			StringBuilder sb = new StringBuilder(input);
			while (sb.length() < 8) {
				sb.insert(0, '0');
			}
			return sb.toString();
		}
	}

	/**
	 * Maps 1 to 6 and 2 to 13; every other input returns -1, which callers must check for.
	 */
	public static int ConvertClearingMethod(int nClearingMethod) {
		int nCSTPClearingMethod = -1;
		switch (nClearingMethod) {
		case 1:
			nCSTPClearingMethod = 6;
			break;
		case 2:
			nCSTPClearingMethod = 13;
			break;
		default:
			break;
		}
		return nCSTPClearingMethod;
	}

	/**
	 * Passes settle modes 0, 4 and 5 through unchanged and returns -1 for any other value.
	 */
	public static int ConvertDeliveryType(int nSettleMode)
	{
		int nDeliveryType = -1;
		switch(nSettleMode)
		{
		case 0:
			nDeliveryType = 0;
			break;
		case 4:
			nDeliveryType = 4;
			break;
		case 5:
			nDeliveryType = 5;
			break;
		default:
			break;
		}
		return nDeliveryType;
	}
	
	/**
	 * Of these asset class codes, CIBMTSTrade registers processors only for BOND and OTCPR.
	 */
	public static final int ASSETCLSCODE_CASH        = 3201;   //资金
    public static final int ASSETCLSCODE_STDCASH      = 3202;   //标准化现金产品
    public static final int ASSETCLSCODE_STOCK        = 3203;   //现券(股票)
    public static final int ASSETCLSCODE_BOND         = 3204;   //银行间现券(债券)
    public static final int ASSETCLSCODE_BACKBOND     = 3205;   //回购(债券)
    public static final int ASSETCLSCODE_ETF          = 3206;   //ETF
    public static final int ASSETCLSCODE_FUTURE       = 3208;   //期货
    public static final int ASSETCLSCODE_OPTION       = 3219;   //期权
    public static final int ASSETCLSCODE_OTCPR        = 3230;   //双边报价回购
    public static final int ASSETCLSCODE_XYHG         = 3242;   //信用回购
	
    //交易方式
    public static final int PRICE_MODEL_LIMIT         = 100301; // 限价
    /**
     * Only LIMIT and MARKET are ints; the rest are strings of the same numeric form, so they
     * cannot be compared directly with int fields.
     */
    public static final String PRICE_MODEL_UNLIMIT      = "100303"; // 无限制
    public static final int PRICE_MODEL_MARKET        = 100304; // 市价
    public static final String PRICE_MODEL_B5TC         = "100305"; // 最优五档即时成交剩余转撤销	
    public static final String PRICE_MODEL_B5TL         = "100306"; // 最优五档即时成交剩余转限价
    public static final String PRICE_MODEL_IOC          = "100307"; // 即时成交剩余撤销
    public static final String PRICE_MODEL_BOC          = "100308"; // 本方最优价格即时成交剩余撤销
    public static final String PRICE_MODEL_BOP          = "100309"; // 本方最优价格即时成交剩余转限价	
    public static final String PRICE_MODEL_AON          = "100310"; // 全额成交或撤销	
    public static final String PRICE_MODEL_YXSB         = "100311"; // 盈转市	
    public static final String PRICE_MODEL_DJSB         = "100312"; // 对价申报	
    public static final String PRICE_MODEL_YDCJSB       = "100313"; // 一档成交申报
    public static final String PRICE_MODEL_DJCJSB       = "100314"; // 段价成交申报
    public static final String PRICE_MODEL_SPDJSB       = "100315"; // 双盘对价申报
    public static final String PRICE_MODEL_RJDJSB       = "100316"; // 让价对价申报
    public static final String PRICE_MODEL_XJSS         = "100317"; // 协议询价速选
    public static final String PRICE_MODEL_SWSS         = "100318"; // 双边速选
    public static final String PRICE_MODEL_WTJSB        = "100319"; // 委托变更
    public static final String PRICE_MODEL_ZYJSB        = "100320"; // 转一级市场
    public static final String PRICE_MODEL_KZSB         = "100321"; // 可组申报
    public static final String PRICE_MODEL_ZDSB         = "100322"; // 做多申报
    public static final String PRICE_MODEL_CJSB         = "100323"; // 沉降申报
    public static final String PRICE_MODEL_ZJLSB        = "100324"; // 组价率申报
    public static final String PRICE_MODEL_ANY		   = "100325"; // 撮合成交 (国债期货专用)
    public static final String PRICE_MODEL_JJXJP		   = "100326"; // 结算价与现券价格差 (国债期货专用)
    public static final String PRICE_MODEL_FOK_LIMIT	   = "100327"; // 报价成交申报
    public static final String PRICE_MODEL_ZQXJP	   = "100328"; // 质券溢价
    public static final String PRICE_MODEL_SJZS	       = "100329"; // 实际折扣率
    public static final String PRICE_MODEL_XJZS	       = "100330"; // 现金折扣率
	
    public static final String CIBMTS_XQMM_QDM = "CIBMTS_XQMM_QDM"; // 限期做市交易
    public static final String CIBMTS_ZYSHG_NDM = "CIBMTS_ZYSHG_NDM"; // 质押式双边回购交易
	
	
    public static final String TRANSACTTYPE_MR = "0201"; // 买入
    public static final String TRANSACTTYPE_MC = "0202"; // 卖出
    public static final String TRANSACTTYPE_ZYZHG = "0281"; // 质押式正回购
    public static final String TRANSACTTYPE_ZYNHG = "0282"; // 质押式逆回购
    
    
    //<880100	报价方式	CEnumString
	public static final int PRICE_MODE_RFQ	        = 100331;	//询价
	/**
	 * RFQ (100331) and QUOTE (100332) form the second half of the processor keys in CIBMTSTrade,
	 * paired with BOND and OTCPR respectively.
	 */
	public static final int PRICE_MODE_QUOTE	    = 100332;	//报价

	
	
	
	/**
	 * SESSION_NOT_FOUND ends with a space and SESSION_DISCONNECTED begins with one, so each reads
	 * correctly only when joined with text after or before it.
	 */
	public static final String SESSION_NOT_FOUND = "Session not found: "; 
	public static final String SESSION_DISCONNECTED = " 会话连接异常!"; 
	public static final String PACK_MESSAGE_FAILED = "Pack message failed!"; 
	public static final String VALID_UNTIL_TIME_REQUIRED = "ValidUntilTime must input!"; 
	public static final String SETTLE_MODE_REQUIRED = "Settle mode must input!"; 
	public static final String CLEAR_SPEED_REQUIRED = "ClearSpeed must input!"; 
	public static final String BOND_UNSUPPORT_MODIFY = "bond: unsupport modify!"; 
	public static final String EMPTY_CPID_OR_CPTID = "CPID or CPTID array is null!"; 
	public static final String CPID_CPTID_SIZE_MISMATCH = "CPID and CPTID array size mismatch"; 
	
    // 质押券个数及参与方个数上限
    public static final int MAX_PLEDGE_COUNT = 1000;
    public static final int MAX_PARTY_COUNT = 1000;

	//订单状态
	public enum OrderStatus {
		// 待审核
		ORDERSTATUS_WaitingCheck(300201, "待检"),
		// 正审核
		ORDERSTATUS_Checking(300202, "正检"),
		// 委托审核失败
		ORDERSTATUS_Failed(300203, "委托检测失败"),
		// 未发送
		ORDERSTATUS_NotSend(300204, "未发送"),
		// 正发送
		ORDERSTATUS_Sending(300205, "R已接收"),
		// 尚未接收到经纪商应答
		ORDERSTATUS_PendingNew(300206, "委托正发往经纪商,且尚未获得经纪商应答"),
		// 已收到经纪商接单回报,并等待成交
		ORDERSTATUS_New(300207, "未成交"),
		// 经纪商拒单,或交易所拒单
		ORDERSTATUS_Rejected(300208, "经纪商拒绝/废单"),
		// 部分成交
		ORDERSTATUS_PartialFilled(300209, "部分成交"),
		// 全部成交
		ORDERSTATUS_Filled(300210, "全部成交"),
		// 全部撤单
		ORDERSTATUS_Canceled(300211, "已撤单"),
		// 交易员撤销委托
		ORDERSTATUS_WaitingCancel(400201, "交易员撤销委托"),
		// 正发送撤单
		ORDERSTATUS_SendingCancel(400202, "R已接收撤单"),
		// 撤单中
		ORDERSTATUS_PendingCancel(400203, "撤单中"),
		// 经纪商正在处理撤单
		ORDERSTATUS_Cancel(400204, "经纪商正在处理撤单"),
		// 部分撤单
		ORDERSTATUS_PartialCanceled(400205, "部分撤单"),
		// 经纪商拒绝撤单
		ORDERSTATUS_RejectedCancel(400206, "经纪商拒绝撤单"),
		// 待改
		ORDERSTATUS_SDG(600201, "待改"),
		// 改正发
		ORDERSTATUS_SGZF(600202, "改正发"),
		// 改正报
		ORDERSTATUS_SGZB(600203, "改正报"),
		// 正改
		ORDERSTATUS_SZG(600204, "正改"),
		// 拒改
		ORDERSTATUS_SJG(600205, "拒改"),
		// 已改
		ORDERSTATUS_SYG(600206, "已改");

		/**
		 * fromCode matches on this code. Codes group by prefix: 3002xx for the order life cycle,
		 * 4002xx for cancels and 6002xx for amendments.
		 */
		private final int code;
		private final String description;

		// 构造方法
		OrderStatus(int code, String description) {
			this.code = code;
			this.description = description;
		}

		// 获取代码
		public int getCode() {
			return code;
		}

		// 获取描述
		public String getDescription() {
			return description;
		}

		// 通过代码获取对应的枚举常量
		public static OrderStatus fromCode(int code) {
			// Linear scan over all constants; no two constants share a code, so the first match is
			// the only one.
			for (OrderStatus status : OrderStatus.values()) {
				if (status.getCode() == code) {
					return status;
				}
			}
			// Unknown codes throw instead of returning null, so the switch in CIBMTSTrade never
			// receives null.
			throw new IllegalArgumentException("未知的订单状态码: " + code);
		}
	}
	public static int  QuoteRespTypeConfirm = 1;    ///< 确认
	public static int  QuoteRespTypeChat = 2;       ///< 意向
	public static int  QuoteRespTypeRefused = 7;    ///< 拒绝
	public static int  QuoteRespTypeModify = 101;   ///< 替换
	public static int  QuoteRespTypeCancel = 102;   ///< 撤销
	public static char QuoteTransTypeNew = 'N';
	public static char QuoteTransTypeModify = 'R';
	public static char QuoteTransTypeChat = '1';
	public static int  QuoteTypeQuote = 112; // <  1020 备价类型   CUnsignedInt     112:双边报价方式 
	public static int  QuoteTypeCarry = 123; // <  1020 备价类型   CUnsignedInt     123:逆回购大吃小 
	public static int  QuoteTypeSpread = 125; // <  1020 备价类型   CUnsignedInt     125 
	
}
