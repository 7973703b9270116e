package com.pritabex.lima.network.entry;

/**
 * 계정 언어설정 조회/설정
 */
public class AccountLangSetEntry extends EntryBase {
}
