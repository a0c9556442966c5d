/*
 * Drives a fingerprint scanner through the inherited PB* calls, capturing one finger per call,
 * then packs the captures into an encrypted PID block and renders an XML response with device
 * details. The calls run in order: ValidateSplitInputXML parses the options,
 * CaptureFingerprintRequest runs once per finger with indexes 0, 1, ..., and FormPIDData encrypts
 * the result. When a step fails, its error XML is read back through XMLValidationResult or
 * CaptureResponse. Captures build up in the static lsCaptureResult, which every instance shares
 * until clearData drops it. Each capture reloads the registration record and the per-environment
 * keys from DatabaseAuthRequest, and FormPIDData nulls those keys when it ends, so every
 * FormPIDData call needs a successful capture before it.
 */
package com.pelderex.auth.authrequest;

import android.content.Context;
import android.provider.Settings;

import com.pelderex.auth.common.BiometricPosition;
import com.pelderex.auth.common.BiometricType;
import com.pelderex.auth.common.BiosDih;
import com.pelderex.auth.encryptor.Base64;
import com.pelderex.auth.encryptor.EncryptedDetails;
import com.pelderex.auth.encryptor.Encrypter;
import com.pelderex.auth.pid.data.Bio;
import com.pelderex.auth.pid.data.Bios;
import com.pelderex.auth.pid.data.PID;
import com.pelderex.auth.pid.data.Pv;
import com.pelderex.auth.pid.transaction.data.DeviceInfo;
import com.pelderex.auth.pid.transaction.data.RequestData;
import com.pelderex.auth.pid.transaction.data.Resp;
import com.pelderex.auth.pid.transaction.data.ResponseData;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.biometric.PBCaptureErrorCodes;
import com.pelderex.biometric.PBCaptureWrapper;
import com.pelderex.pb510.rdservice.CustomerDetails;
import com.pelderex.pb510.rdservice.DatabaseDetails;
import com.pelderex.pb510.rdservice.PBDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The PB* methods and the connection flags (isScannerConnected, isPB510ScannerConnected and
 * others) come from PBCaptureWrapper. Most scanner operations here set the context, find the
 * device, initialise it, and call PBUnInitiateScanner in finally, so the scanner is released even
 * when an exception is thrown.
 */
public class CaptureFingerprint extends PBCaptureWrapper
{
    /**
     * Set through setApplicationContext; most methods read this field instead of taking a context,
     * and it is passed to every DatabaseAuthRequest and Encrypter built here.
     */
    private Context context = null;
    /**
     * Passed to PBEnableLog before a capture or a serial-number read.
     */
    private int log = 1;
    /**
     * These four fields come from the last successful encryption in FormPIDData. formresponse
     * copies them into the response only when the code is success and all four are non-empty.
     */
    private String encryptedPID = "";
    private String HMAC = "";
    private String SessionKey = "";
    private String certExpiry = "";
    /**
     * Serial read from the scanner by CaptureFingerprintRequest or GetSerialNumberFromScanner; it
     * is part of the lookup keys and of the device details in each response.
     */
    private String strSerialNumber = "";
    private String UserSerialNumber = "";
    /**
     * Base64 text of a PEM certificate for the "PP" environment. FormPIDData decodes it, hashes it
     * and compares the hash with strPreProductionKey before using its body for encryption.
     */
    private final String uidaiCertPreProd = "LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tDQpNSUlHTGpDQ0JSYWdBd0lCQWdJRUFWOVBlakFOQmdrcWhraUc5dzBCQVFzRkFEQitNUXN3Q1FZRFZRUUdFd0pKDQpUakVZTUJZR0ExVUVDaE1QWlUxMVpHaHlZU0JNYVcxcGRHVmtNUjB3R3dZRFZRUUxFeFJEWlhKMGFXWjVhVzVuDQpJRUYxZEdodmNtbDBlVEUyTURRR0ExVUVBeE10WlMxTmRXUm9jbUVnVTNWaUlFTkJJR1p2Y2lCRGJHRnpjeUF6DQpJRTl5WjJGdWFYTmhkR2x2YmlBeU1ESXlNQjRYRFRJeU1Ea3pNREEyTWpRMU5sb1hEVEkxTURreU9UQTJNalExDQpObG93Z2dFR01Rc3dDUVlEVlFRR0V3SkpUakVPTUF3R0ExVUVDaE1GVlVsRVFVa3hEakFNQmdOVkJBc1RCVlZKDQpSRUZKTVVrd1J3WURWUVFVRTBBMlkyRXlaVFk0WldFMU5UaGxOMkl6WmpRM1lURmtZbUkzTURBek1EYzJNVGN5DQpPV0ZrWkRNNVpUUmtNMlF6Tm1Oa016SmlPR1JsT1dObU5XTmxNelEzTVE4d0RRWURWUVFSRXdZMU5qQXdPVEl4DQpFakFRQmdOVkJBZ1RDVXRCVWs1QlZFRkxRVEZKTUVjR0ExVUVCUk5BWWprNVl6QXdNV1ZtTldJMk56bG1ZVGsyDQpOekJtTm1VNE5XWTJNR0l3T0RNMk56QTBZbUl5TkRkalpHUTVNek5qT1dSaFptUTNNemt4Wm1Oak5XSTNaVEVjDQpNQm9HQTFVRUF4TVRTMmx5WVc0Z1MzVnRZWElnUjNWdGJXRmthVENDQVNJd0RRWUpLb1pJaHZjTkFRRUJCUUFEDQpnZ0VQQURDQ0FRb0NnZ0VCQU5JU0hiZDVHQ0cwNmlLWG5laHNyeUZSZUVuSXlHQ3dHYUdkQUttTTRjaTBjWjJkDQo0SkRTaUZLUDFuNEpGaWNRZWs0MmhvWVVaQXF1a0NwYXdzWnZSOHByYkVMWHRtSnp0K0I3NWNWVElvclRnM2IxDQo5Yy9LZjZPdndna0tBQ21GcUw4SUFzalZkRFo0bGRDY0d6TWdBOEhLRHA3RDVuU2xHcHZPSkpvQ0grWGVWWWRSDQo0NHBoQm1sUnNWZUdkOXZKUkdWUlNRRWV3ekdXVlkwUGVIaXRoTmpJcUhCejY2KzlhbysyR3ZuakQxbkJRT3BDDQowTjJTNm1PRkdMenU0RFI0eVQwSjBkWGhRYnY2Z2FSTWVhRmFKQ2VpZmQwSkUxTTVCNUpDWmdJY1dHK1JHeWhmDQptQTQ4VnlHZ0VJQXF4NU9HS3gyY2d3ZVhPZHB1V3lqQTFCQWtVRnNDQXdFQUFhT0NBaWd3Z2dJa01DRUdBMVVkDQpFUVFhTUJpQkZtRmtZWFYwYUM1MFkwQjFhV1JoYVM1dVpYUXVhVzR3SHdZRFZSMGpCQmd3Rm9BVXNnM1FVNk0zDQpvNjVWZ2t1WlBVWW9ISWxXUzZ3d0hRWURWUjBPQkJZRUZJbWhSaER5VXZSOEM1NUhrdDVWcEVaN1JwbnlNQXdHDQpBMVVkRXdFQi93UUNNQUF3RGdZRFZSMFBBUUgvQkFRREFnVWdNQmtHQTFVZEpRRUIvd1FQTUEwR0N5c0dBUVFCDQpnamNLQXdRQk1JRzdCZ05WSFNBRWdiTXdnYkF3TFFZR1lJSmtaQUlETUNNd0lRWUlLd1lCQlFVSEFnSXdGUm9UDQpRMnhoYzNNZ015QkRaWEowYVdacFkyRjBaVEF0QmdaZ2dtUmtBZ0l3SXpBaEJnZ3JCZ0VGQlFjQ0FqQVZHaE5EDQpiR0Z6Y3lBeUlFTmxjblJwWm1sallYUmxNRkFHQjJDQ1pHUUJDQUl3UlRCREJnZ3JCZ0VGQlFjQ0FSWTNhSFIwDQpjRG92TDNkM2R5NWxMVzExWkdoeVlTNWpiMjB2Y21Wd2IzTnBkRzl5ZVM5amNITXZaUzFOZFdSb2NtRmZRMUJUDQpMbkJrWmpCOUJnZ3JCZ0VGQlFjQkFRUnhNRzh3SkFZSUt3WUJCUVVITUFHR0dHaDBkSEE2THk5dlkzTndMbVV0DQpiWFZrYUhKaExtTnZiVEJIQmdnckJnRUZCUWN3QW9ZN2FIUjBjRG92TDNkM2R5NWxMVzExWkdoeVlTNWpiMjB2DQpjbVZ3YjNOcGRHOXllUzlqWVdObGNuUnpMMlZ0WTJ3emIzSm5NakF5TWk1amNuUXdTUVlEVlIwZkJFSXdRREErDQpvRHlnT29ZNGFIUjBjRG92TDNkM2R5NWxMVzExWkdoeVlTNWpiMjB2Y21Wd2IzTnBkRzl5ZVM5amNteHpMMlZ0DQpZMnd6YjNKbk1qQXlNaTVqY213d0RRWUpLb1pJaHZjTkFRRUxCUUFEZ2dFQkFBSmZCQkxJV09sU1JvVk9vWFM2DQptVDgwWS85K08yT1VKNS9ubmpmNFJNWE9VRWFVcjNuMXlJUGtGUFZjUUFmRlBpZU5QbVljbUplOFpXMlpTOUxPDQpnWGhGemVScCtMdDRtZFo2ODJ0akFmdGdPc2V5dExvTHhXTHh3WTFJS3orZHBxdnhzaVl6OTJXYnVFcFl4SEkyDQprbU5qMXdJRnJ6NGxJMUg5Um0wTENzaEV6aVRCZldBV1VsV0lpeUJnUnFpV0tFcjU5SjBOa0JmdEYzWVFiYlAzDQpYSTBqeEVkK2FQdUtSZUxScDRYaDNyN1RmanJVNlFVenRHZVVXWDZRVCs4V2pHOFEyTmR5dzJEMVNodVNYL0lQDQpxL1JtOE10dC9sQkJKVGVOZmJLMG9xd2NiSDFROS9VeUlCUGlsRzlkekE1VjRoV1VZdEE2REZpQ3NXVGd3b0RBDQppYlk9DQotLS0tLUVORCBDRVJUSUZJQ0FURS0tLS0t";
    /**
     * PEM certificate in Base64 for the "S" environment, checked against strStagingKey in the same
     * way.
     */
    private final String uidaiCertStaging = "LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tDQpNSUlENURDQ0FzeWdBd0lCQWdJRUFUTXpmekFOQmdrcWhraUc5dzBCQVFzRkFEQ0JxVEVMTUFrR0ExVUVCaE1DDQpTVTR4RWpBUUJnTlZCQWdUQ1V0aGNtNWhkR0ZyWVRFU01CQUdBMVVFQnhNSlFtRnVaMkZzYjNKbE1RNHdEQVlEDQpWUVFLRXdWVlNVUkJTVEVjTUJvR0ExVUVDeE1UUVhWMGFGTjBZV2RwYm1jeU5UQTRNakF5TlRFY01Cb0dBMVVFDQpBeE1UUVhWMGFGTjBZV2RwYm1jeU5UQTRNakF5TlRFbU1DUUdDU3FHU0liM0RRRUpBUllYWVc1MWNDNXJkVzFoDQpja0IxYVdSaGFTNXVaWFF1YVc0d0hoY05NakF3T0RJMU1EQXdNREF3V2hjTk1qVXdPREkxTURBd01EQXdXakNCDQpxVEVMTUFrR0ExVUVCaE1DU1U0eEVqQVFCZ05WQkFnVENVdGhjbTVoZEdGcllURVNNQkFHQTFVRUJ4TUpRbUZ1DQpaMkZzYjNKbE1RNHdEQVlEVlFRS0V3VlZTVVJCU1RFY01Cb0dBMVVFQ3hNVFFYVjBhRk4wWVdkcGJtY3lOVEE0DQpNakF5TlRFY01Cb0dBMVVFQXhNVFFYVjBhRk4wWVdkcGJtY3lOVEE0TWpBeU5URW1NQ1FHQ1NxR1NJYjNEUUVKDQpBUllYWVc1MWNDNXJkVzFoY2tCMWFXUmhhUzV1WlhRdWFXNHdnZ0VpTUEwR0NTcUdTSWIzRFFFQkFRVUFBNElCDQpEd0F3Z2dFS0FvSUJBUUN0blhXdTgrdWphK1VzM3orVFdqWTF5VjVLWnE4STRDVDlvSFZrMGhPTU9oWno1VmFzDQpoNG12ajRtSGE4dTl5Mi9xWlhJZElCOHMwMDZrMmp6MGR2bnBCaU1Gem9Kb1E1VFNQd0psMTNnR0t1L05UUHJvDQpCSUVMaURuT0VTZk9GZXZRYXM0OGhNYkh4dlJJSXJUVUlaK3dMMDE3dVhDRi9VSWFtZHdSWjhTU29OODk3dFd3DQpyUm1TdXRwc2dEQ0UvRjRrODhYemZPeXgyVXlHK2tKSlpPWUlXZVlXTWhMUkg0YXNjUC9PRTEvOUJ0SjMxd1pFDQpaRkVVcDBTYWF0NUtOV0xsRGhLRjRSOG13SmM3K09NSU93NVlQeWpZL2lXL095b0V3Z3h2amdxQ2l6bFdabnYrDQpvUnE4eUJ4dEJrZndrYWt3eFl2MXJPYW1OYkhwRVQzMEVCMlRBZ01CQUFHakVqQVFNQTRHQTFVZER3RUIvd1FFDQpBd0lGNERBTkJna3Foa2lHOXcwQkFRc0ZBQU9DQVFFQVZHaG1tMmgzZDhhT0Job1pvbkFONkM1VzFOWTBoc3VLDQpQN3haM1p5VmVFaHMxL0RJYXZhUG1yTngzTElTRUpaOVVEd0dKZFAvNisxTTg2RFhVSzVkdnlqcGZRT0VTeG5YDQpGTnF2YnVRa2gyQy9JeGF3Q1dqUUNqV2dVbSt5eVJYbnB2Y2dMR05ZR2hLeG5tdVpWSndKT2xTY2MvNndqcXZPDQpOc2NQVituZUh3ZXJyYkZCcThEd1hHZ3FpSlUyZGlqUkZwQ2hoTjA5UFNia1EveTJBQ09CT1M4N1hKcmN4QlArDQpBeUJTVGRRTkcrcTk0V3cvUEtCRGdJdm5SMkp6cFlBK2VIcXU0NUNKRHk1ekExb0hUMU43SlpsbTVHUGU3OThnDQo1R01yQmZkL0NaNUdUZUdSUytNTlNBR21EM0JqYW5reFdGV01WZE5pWGpMczQwMEVaZEtRR2c9PQ0KLS0tLS1FTkQgQ0VSVElGSUNBVEUtLS0tLQ==";
    /**
     * PEM certificate in Base64, used when Env is neither "PP" nor "S", and checked against
     * strProductionKey.
     */
    private final String uidaiCertProd = "LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tDQpNSUlHTGpDQ0JSYWdBd0lCQWdJRUFWNVRRakFOQmdrcWhraUc5dzBCQVFzRkFEQitNUXN3Q1FZRFZRUUdFd0pKDQpUakVZTUJZR0ExVUVDaE1QWlUxMVpHaHlZU0JNYVcxcGRHVmtNUjB3R3dZRFZRUUxFeFJEWlhKMGFXWjVhVzVuDQpJRUYxZEdodmNtbDBlVEUyTURRR0ExVUVBeE10WlMxTmRXUm9jbUVnVTNWaUlFTkJJR1p2Y2lCRGJHRnpjeUF6DQpJRTl5WjJGdWFYTmhkR2x2YmlBeU1ESXlNQjRYRFRJeU1Ea3lOREV6TWprME9Wb1hEVEkxTURreU16RXpNamswDQpPVm93Z2dFR01Rc3dDUVlEVlFRR0V3SkpUakVPTUF3R0ExVUVDaE1GVlVsRVFVa3hEakFNQmdOVkJBc1RCVlZKDQpSRUZKTVVrd1J3WURWUVFVRTBBMlkyRXlaVFk0WldFMU5UaGxOMkl6WmpRM1lURmtZbUkzTURBek1EYzJNVGN5DQpPV0ZrWkRNNVpUUmtNMlF6Tm1Oa016SmlPR1JsT1dObU5XTmxNelEzTVE4d0RRWURWUVFSRXdZMU5qQXdPVEl4DQpFakFRQmdOVkJBZ1RDVXRCVWs1QlZFRkxRVEZKTUVjR0ExVUVCUk5BWWprNVl6QXdNV1ZtTldJMk56bG1ZVGsyDQpOekJtTm1VNE5XWTJNR0l3T0RNMk56QTBZbUl5TkRkalpHUTVNek5qT1dSaFptUTNNemt4Wm1Oak5XSTNaVEVjDQpNQm9HQTFVRUF4TVRTMGxTUVU0Z1MxVk5RVklnUjFWTlRVRkVTVENDQVNJd0RRWUpLb1pJaHZjTkFRRUJCUUFEDQpnZ0VQQURDQ0FRb0NnZ0VCQUozVzZLdTJTTG5sampaUGFPMEV5K0M0YTdGY3RyS2hURS9JTWtQd3I0R0IyS3RYDQptRGZ3WEd0Mm5ZS3lJc25neWZTNzZGN2dyKzhhOCtVempwM2NCa1VRVXlUOVFIcGZ2ZGZFV1VBdkdyVnkwdFZwDQpyRHpKYzVYZHpxVGxFVVRyWlpHY3BYS0FiNUs1WTRDM0NGNXNmcTJmcUQyckNYOUMwR3VoYThieG1DU1MvME9vDQo1TTVhSzBPT2twMDV0MjZYTVBKdVFSQmpPd2hnV0w5ZWx2Y1RrRlpweW1kVnh0NGNpdFN2ZE9NdUtzMzVNNmV0DQpGL2hFZDdCYjZCT1RsYTBKcXdueXY3a29xcUhuREF0aDBTbW41Y3F0N1JtbEpnZXR5MklNZlhFNklqSWFvRUVaDQp2WlMyWlA0WERDcEVOVVd2TW9ndGJuSW4zRTVoL1Z0U05YaHNvZWtDQXdFQUFhT0NBaWd3Z2dJa01DRUdBMVVkDQpFUVFhTUJpQkZtRmtZWFYwYUM1MFkwQjFhV1JoYVM1dVpYUXVhVzR3SHdZRFZSMGpCQmd3Rm9BVXNnM1FVNk0zDQpvNjVWZ2t1WlBVWW9ISWxXUzZ3d0hRWURWUjBPQkJZRUZBVXFiZjVCbnZIR0dDZTFsRlNlUkZvWnUydDVNQXdHDQpBMVVkRXdFQi93UUNNQUF3RGdZRFZSMFBBUUgvQkFRREFnVWdNQmtHQTFVZEpRRUIvd1FQTUEwR0N5c0dBUVFCDQpnamNLQXdRQk1JRzdCZ05WSFNBRWdiTXdnYkF3TFFZR1lJSmtaQUlETUNNd0lRWUlLd1lCQlFVSEFnSXdGUm9UDQpRMnhoYzNNZ015QkRaWEowYVdacFkyRjBaVEF0QmdaZ2dtUmtBZ0l3SXpBaEJnZ3JCZ0VGQlFjQ0FqQVZHaE5EDQpiR0Z6Y3lBeUlFTmxjblJwWm1sallYUmxNRkFHQjJDQ1pHUUJDQUl3UlRCREJnZ3JCZ0VGQlFjQ0FSWTNhSFIwDQpjRG92TDNkM2R5NWxMVzExWkdoeVlTNWpiMjB2Y21Wd2IzTnBkRzl5ZVM5amNITXZaUzFOZFdSb2NtRmZRMUJUDQpMbkJrWmpCOUJnZ3JCZ0VGQlFjQkFRUnhNRzh3SkFZSUt3WUJCUVVITUFHR0dHaDBkSEE2THk5dlkzTndMbVV0DQpiWFZrYUhKaExtTnZiVEJIQmdnckJnRUZCUWN3QW9ZN2FIUjBjRG92TDNkM2R5NWxMVzExWkdoeVlTNWpiMjB2DQpjbVZ3YjNOcGRHOXllUzlqWVdObGNuUnpMMlZ0WTJ3emIzSm5NakF5TWk1amNuUXdTUVlEVlIwZkJFSXdRREErDQpvRHlnT29ZNGFIUjBjRG92TDNkM2R5NWxMVzExWkdoeVlTNWpiMjB2Y21Wd2IzTnBkRzl5ZVM5amNteHpMMlZ0DQpZMnd6YjNKbk1qQXlNaTVqY213d0RRWUpLb1pJaHZjTkFRRUxCUUFEZ2dFQkFMUmRQSkk0ZUlTYS9ESDZLa1N3DQpKRGcwcGV3bkhwL0pmTmg1VSsxNDA2ZTE4KzNYZkNnZUtubVlGS3cvTGpHbHZOKzUvbDRSN01jb0JXRUxDeXNrDQpvNFpnSW1DS2p6Y1dkb3dhcXNXMXlDaldtbnZBbUY5L0wzMUxRb28vbVFNMGRqWXlxM2hGTUV2VDdjUmYrR0kxDQpuQk0xMFN1dTJZQ2xZN3dMUjFhdkNEcHNrWnR0elRQZ1FXVjdlRUZjZERNNFJRVkd3YkV3T3N5ZWNnOXEzSmlKDQoyWWg5d0MxZ1NCSHNXRnB5MXJxRFdYY09zRzdKMHRlKyt5MkdwWlJNcCtzYnRjT2trc0xBaHNOa0VMUjhlcUd5DQpDdC9WanFzNGdMNSthODVSMm1OV3NmQUVSOHkxTmdUa1lmb3NIRlk1T2tDNjJ6RUpQMEN1V0k0UzRCQ3RjV3RFDQpvakE9DQotLS0tLUVORCBDRVJUSUZJQ0FURS0tLS0t";
    /**
     * These three hold the stored hashes loaded by validateConnectedDeviceDetails. After a
     * matching hash, FormPIDData overwrites the matching one with the certificate body, and its
     * finally block sets all three to null.
     */
    private String strPreProductionKey = "";
    private String strProductionKey = "";
    private String strStagingKey = "";
    /**
     * Signed public key from the registration record; formresponse puts it in DeviceInfo as the
     * public key certificate.
     */
    private String strSigningKey = "";
    /**
     * Certificate expiry from the registration record, passed to FormBSValue for each Bio.
     */
    private String strKeyExpiryDate = "";
    /**
     * Response XML recorded by ValidateSplitInputXML when validation fails; it is read through
     * XMLValidationResult.
     */
    private String splitResult = "";
    /**
     * Prefix of the database keys built in ValidateSplitInputXML, GetDeviceInformation and
     * formresponse; CaptureFingerprintRequest uses the live model from the scanner instead.
     */
    String DeviceModel = "PB510";
    public static String DeviceType = "L0";
    private static String DeviceProviderID = "PRECISION.PB";
    private static String DeviceProviderModel = "PB510";
    private static String RegisteredModelID = "PB510";
    private static String RDServiceID = "PRECISION.AND.001";
    /**
     * Version written into both the DIH block and DeviceInfo.
     */
    private static String RDServiceVersionDIH = "1.2.8";
    public static String rdsVer = "1.2.8";
    /**
     * Static, so captures from one instance are visible to any other until clearData or the next
     * capture at index 0 on a null list.
     */
    private static List<CaptureResult> lsCaptureResult = null;
    /**
     * Static device code set by validateConnectedDeviceDetails; it goes into the DIH, each bs
     * value and DeviceInfo.
     */
    private static String UniqueDeviceCode = "";
    String TAG = "CaptureFingerprint";
    /**
     * Position code (0 to 10) of the finger being handled. A capture sets it before scanning, and
     * FormPIDData resets it for each finger before calling getBio, which reads it.
     */
    private int fpposition = -1;
    /**
     * When the connected model string equals this value, FormPIDData builds the physical ID with
     * the "PB400" prefix instead of the model string.
     */
    private String PB400model = "PBABAS100";
    /**
     * Error XML from the last failed capture, returned by CaptureResponse.
     */
    private String captureresponse = null;


    protected void setApplicationContext(Context context)
    {
        // Only stored here; the scanner wrapper gets the context through PBSetApplicationContext
        // at the start of each operation.
        this.context = context;
    }


    protected void setEnableLog(int enableLog)
    {
        log = enableLog;
    }


    protected int GetNumberofCapturedFingers()
    {
        // A null list means nothing has been captured since the last clearData, so the count is 0.
        if(lsCaptureResult == null)
            return 0;

        return lsCaptureResult.size();
    }


    /**
     * Drops the shared capture list and nulls the encryption results, keys and stored responses.
     * strSerialNumber, strSigningKey and UniqueDeviceCode are left as they are. The method returns
     * the success code unless an exception is raised while clearing.
     */
    protected int clearData()
    {
        int errorcode = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try
        {
            if(lsCaptureResult != null){
                lsCaptureResult.clear();
                lsCaptureResult = null;
            }
            encryptedPID = null;
            HMAC = null;
            SessionKey = null;
            certExpiry = null;
            strPreProductionKey = null;
            strProductionKey = null;
            strStagingKey = null;
            strKeyExpiryDate = null;
            splitResult = null;
            captureresponse = null;

            errorcode = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
        }
        catch (Exception ex)
        {
            errorcode = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        }


        return errorcode;
    }


    protected String GetConnectedDeviceModel(Context context) throws Exception
    {
        // The context argument goes only to the wrapper and is not stored in the context field. No
        // initialise or uninitialise is done; finding the device is enough to read the model.
        PBSetApplicationContext(context);
        PBFindConnectedDevice();
        return PBGetConnectedDeviceModel();
    }


    protected String GetConnectedDeviceMake() throws Exception
    {
        // Uses the context field, so setApplicationContext must have been called first.
        PBSetApplicationContext(context);
        PBFindConnectedDevice();
        return PBGetConnectedDeviceMake();
    }


    protected String GetFirmwareVersion() throws Exception
    {
        try
        {
            PBSetApplicationContext(context);
            PBFindConnectedDevice();
            // The scanner has to be initialised before the firmware version can be read; the
            // finally block releases it.
            int errorcode = PBInitiateScanner();
            if(errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS)
            {
                return PBGetFirmwareVersion();
            }
            else
            {
                // This throw is caught by the catch below. Every failure, including a non-success
                // initialise code, reaches the caller as an Exception whose message is the
                // PB_ERRORCODE_EXCEPTION code.
                throw new Exception(errorcode+"");
            }
        }
        catch (Exception ex)
        {
            throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION+"");
        }
        finally
        {
            PBUnInitiateScanner();
        }
    }


    protected int UpdateDeviceFirmware(byte[] firmware)
    {
        int errorcode = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try
        {
            PBSetApplicationContext(context);
            PBFindConnectedDevice();
            // Firmware is written only after a successful initialise; otherwise the initialise
            // code is returned. An exception gives PB_ERRORCODE_FAILED, and the scanner is
            // released in finally.
            errorcode = PBInitiateScanner();
            if(errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS)
            {
                errorcode = PBUpdateFirmware(firmware);
            }
        }
        catch (Exception ex)
        {
            errorcode = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        }
        finally
        {
            PBUnInitiateScanner();
        }

        return errorcode;
    }


    /**
     * Returns the parsed request, or null after recording an error response in splitResult. Clock
     * validity is checked first (GetTimeSynch must return 1). Options must parse and contain Opts.
     * When a customer code is present, it is stored against the connected device's key.
     */
    protected RequestData ValidateSplitInputXML(String strPIDOPT)
    {
        RequestData requestData = null;
        try
        {
            DatabaseAuthRequest databaseHelper = new DatabaseAuthRequest(context);

            if(databaseHelper.GetTimeSynch() != 1)
            {
                // With the clock out of sync, no parsing is attempted and null is returned.
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, "System time is incorrect", "", null);
                return requestData;
            }

            if (strPIDOPT == null || strPIDOPT.isEmpty())
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION, TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION_INFO, "", null);

            SplitXML splitXML = new SplitXML();
            // SplitInputXML reports invalid fields by throwing an Exception whose message is the
            // matching TransactionErrorCodes value; the catch below maps that message back to a
            // code and its info text.
            requestData = splitXML.SplitInputXML(strPIDOPT);

            // When the parse gives null, the response is recorded and the null requestData falls
            // through to the return below.
            if(requestData == null)
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION, TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION_INFO, "", requestData);
            else if(requestData.Opts() ==null)
            {
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION, TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION_INFO, "", requestData);
                return null;
            }

            if(requestData.CustOpts() != null && requestData.CustOpts().custCode()!= null && !requestData.CustOpts().custCode().isEmpty())
            {
                    // Reads the serial with a separate initialise/uninitialise cycle. The customer
                    // code is recorded only if that read succeeds; otherwise it is skipped and the
                    // parsed request is still returned.
                    int errorcode = GetSerialNumberFromScanner();
                    if(errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS)
                    {
                        // Key format is DeviceModel followed by the serial, for example "PB510"
                        // plus "123" gives "PB510123".
                        String strKey = DeviceModel+strSerialNumber;
                        String strcustomerCode = requestData.CustOpts().custCode();
                        UpdateCustomerCode(strcustomerCode, strKey);
                    }
            }

        }
        catch(Exception ex)
        {
            // Each known code in the exception message gets its own response; any other message
            // becomes the generic invalid-PID-option response. Every path through this catch
            // returns null.
            if(ex.getMessage().equals(""+TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE))
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE_INFO, "", null);
            else if(ex.getMessage().equals( ""+TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE))
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE_INFO, "", null);
            else if(ex.getMessage().equals(""+TransactionErrorCodes.PB_ERRORCODE_INVALID_POSH_VALUE))
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_POSH_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_POSH_VALUE_INFO, "", null);
            else if(ex.getMessage().equals(""+TransactionErrorCodes.PB_ERRORCODE_INVALID_FORMAT_VALUE))
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_FORMAT_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_FORMAT_VALUE_INFO, "", null);
            else if(ex.getMessage().equals(""+TransactionErrorCodes.PB_ERRORCODE_INVALID_PIDVER_VALUE))
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_PIDVER_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_PIDVER_VALUE_INFO, "", null);
            else if(ex.getMessage().equals(""+TransactionErrorCodes.PB_ERRORCODE_INVALID_TIMEOUT_VALUE))
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_TIMEOUT_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_TIMEOUT_VALUE_INFO, "", null);
            else
                splitResult = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION, TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION_INFO, "", null);
            return null;
        }

        return requestData;
    }


    protected String XMLValidationResult(){
        return splitResult;
    }


    /**
     * Captures one finger. fingerIndex is zero-based: index 0 creates the shared
     * result list, and later indexes append to it. On failure the error XML is kept for
     * CaptureResponse(), and the return value is a transaction error code. The scanner is always
     * released in finally.
     */
    protected int CaptureFingerprintRequest(RequestData requestData, int fingerIndex)
    {
        // The order matters: the device must be found and initialised, and its serial and
        // registration checked (which also loads the keys FormPIDData needs), before the capture
        // itself.
        int errorcode = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;

        try
        {
            PBSetApplicationContext(context);
            PBEnableLog(log);
            PBFindConnectedDevice();
            // isScannerConnected is set by PBFindConnectedDevice just above.
            if(!isScannerConnected)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY, TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY;
            }
            errorcode = PBInitiateScanner();

            if(errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS)
            {
                strSerialNumber = PBGetSerialNumber();
                String strKey = PBGetConnectedDeviceModel() + strSerialNumber;
                // The registration check uses the live model plus serial as its key. On success it
                // fills strSigningKey, strKeyExpiryDate, UniqueDeviceCode and the three
                // environment keys.
                if(strSerialNumber == null || strSerialNumber.isEmpty() || !validateConnectedDeviceDetails(strKey))
                {
                    captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR_INFO, strSerialNumber, requestData);
                    return TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR;
                }

                // Posh must hold an entry at index fingerIndex whenever it is non-empty. A null or
                // empty Posh gives position 0 (unknown).
                fpposition = position(requestData.Opts().Posh(), fingerIndex);
            }
            else if (errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_INITIALIZATION_FAILED)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_DEVICE_NEED_TO_BE_REINITIALIZED, TransactionErrorCodes.PB_ERRORCODE_DEVICE_NEED_TO_BE_REINITIALIZED_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_DEVICE_NEED_TO_BE_REINITIALIZED;
            }
            else if(errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_ALREADY_INITIALIZED)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_USED_BY_ANOTHER_APPLICATION, TransactionErrorCodes.PB_ERRORCODE_USED_BY_ANOTHER_APPLICATION_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_USED_BY_ANOTHER_APPLICATION;
            }
            else if (errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_PERMISSION_NOT_GRANTED)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY, TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY;
            }
            else if (errorcode == PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY, TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY;
            }
            else if (errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY, TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY;
            }
            else
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR;
            }



            // Captures with the requested timeout, the position code worked out above, and fType,
            // which selects the data read back below.
            errorcode = PBFingeprintCapture(requestData.Opts().Timeout(), fpposition, requestData.Opts().fType());

            if(errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS)
            {
                if(fingerIndex == 0)
                {
                    if(lsCaptureResult == null)
                    {
                        lsCaptureResult = new ArrayList<CaptureResult>();
                    }
                }

                // The list is null here only when the index is above 0 and no capture at index 0
                // created the list; that case returns CAPTURE_FAILED.
                if(lsCaptureResult != null)
                {
                    CaptureResult captureResult = new CaptureResult();
                    // fType 0 stores the template only, 1 stores the image only, and 2 stores
                    // both. The minutiae count and quality come with the template.
                    if(requestData.Opts().fType() == 0 || requestData.Opts().fType() == 2)
                    {
                        captureResult.setIsoData(PBFingerprintISOTemplate());

                        captureResult.setMinuteaCount(GetMinuteauCount(PBFingerprintISOTemplate()));

                        captureResult.setQuality(PBFingerprintNFIQ());
                    }
                    if(requestData.Opts().fType() == 1 || requestData.Opts().fType() == 2)
                    {
                        captureResult.setIsoImage(PBFingerprintISOImage());
                    }

                    lsCaptureResult.add(captureResult);


                    return TransactionErrorCodes.PB_ERRORCODE_SUCCESS;
                }
                else{
                    return TransactionErrorCodes.PB_ERRORCODE_CAPTURE_FAILED;
                }
            }
            else if(errorcode == PBCaptureErrorCodes.PB_ERRORCODE_FINGERPRINT_IMAGE_CAPTURE_TIMEOUT)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_CAPTURE_TIMEOUT, TransactionErrorCodes.PB_ERRORCODE_CAPTURE_TIMEOUT_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_CAPTURE_TIMEOUT;
            }
            else
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_CAPTURE_FAILED, TransactionErrorCodes.PB_ERRORCODE_CAPTURE_FAILED_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_CAPTURE_FAILED;
            }

        }
        catch (Exception ex)
        {
            if (ex.getMessage() == ""+TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE;
            }
            else if (ex.getMessage() == ""+TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE;
            }
            else if (ex.getMessage() == ""+TransactionErrorCodes.PB_ERRORCODE_INVALID_FORMAT_VALUE)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_FORMAT_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_FORMAT_VALUE_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_INVALID_FORMAT_VALUE;
            }
            else if (ex.getMessage() == ""+TransactionErrorCodes.PB_ERRORCODE_INVALID_PIDVER_VALUE)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_PIDVER_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_PIDVER_VALUE_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_INVALID_PIDVER_VALUE;
            }
            else if (ex.getMessage() == ""+TransactionErrorCodes.PB_ERRORCODE_INVALID_TIMEOUT_VALUE)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_TIMEOUT_VALUE, TransactionErrorCodes.PB_ERRORCODE_INVALID_TIMEOUT_VALUE_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_INVALID_TIMEOUT_VALUE;
            }
            else if (ex.getMessage() == ""+TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION)
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION, TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION;
            }
            else
            {
                captureresponse = formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR_INFO, strSerialNumber, requestData);
                return TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR;
            }
        }
        finally
        {
            PBUnInitiateScanner();
        }

    }


    /**
     * Holds the error XML from the most recent failed capture. A successful capture does not
     * change it.
     */
    protected String CaptureResponse()
    {
       return captureresponse;
    }


    /**
     * Builds one Bio entry: type 1 gives FIR, and any other value gives FMR. The bs value is built
     * from the raw bytes, the timestamp, the device code, the serial and the key expiry. If that
     * value is null or empty, the whole Bio is dropped and null is returned. The position comes
     * from the fpposition field, so the caller must set it first.
     */
    private Bio getBio(int type, byte[] byttemplate, String strtimestamp)
    {
        Bio bio = new Bio();
        Encrypter encrypter = new Encrypter(context);
        if(type == 1){
            bio.type(BiometricType.FIR);
        }
        else{
            bio.type(BiometricType.FMR);
        }
        String bsval = encrypter.FormBSValue(byttemplate, strtimestamp, UniqueDeviceCode, strSerialNumber, strKeyExpiryDate);
        if(bsval != null && !bsval.isEmpty())
        {
            // The biometric bytes are Base64-encoded, and the numeric position code is turned back
            // into its BiometricPosition.
            bio.biodata(Base64.EncryptFunc(byttemplate));
            bio.posh(position(fpposition));
            bio.bs(bsval);

            return bio;
        }
        return null;
    }


    /**
     * Returns response XML in every handled case: success after encryption, or an error response.
     * An uncaught exception returns null. The same timestamp is used for the PID, every bs value
     * and the encryption, so all of them carry one time.
     */
    protected String FormPIDData(RequestData requestData) {
        PID pid = null;
        Pv pv = new Pv();
        try {
            String timestamp = FormXMLData.GetTimeStamp();

            pid = new PID();
            pid.ts(timestamp);
            pid.ver(requestData.Opts().PidVer());
            pid.wadh(requestData.Opts().Wadh());
            //demo
            pid.demo(requestData.Demo());
            //PV

            if (requestData.Opts().Otp() != null && !requestData.Opts().Otp().isEmpty()) {
                pv.otp(requestData.Opts().Otp());
                pid.pv(pv);
            }
            //Bios
            FormXMLData formXMLData = new FormXMLData();
            Encrypter encrypter = new Encrypter(context);
            // Bios are built only when fCount is positive, and they come from the shared capture
            // list, which must hold at least one capture.
            if (requestData.Opts().fCount() > 0) {
                List<Bio> lsAuthInfo = new ArrayList<>();
                for (int i = 0; i < lsCaptureResult.size(); i++) {
                    // Each finger's position is read again from Posh by its list index, so the
                    // i-th capture gets the i-th requested position.
                    fpposition = position(requestData.Opts().Posh(), i);

                    // For fType 2 the FMR entry is attempted only after its FIR entry is built; if
                    // the FIR fails, neither entry is added for that finger.
                    if (requestData.Opts().fType() == 2) {
                        Bio bioFir = getBio(1, lsCaptureResult.get(i).getIsoImage(), timestamp);
                        if (bioFir != null) {
                            lsAuthInfo.add(bioFir);
                            Bio bioFmrxml = getBio(0, lsCaptureResult.get(i).getIsoData(), timestamp);
                            if (bioFmrxml != null)
                                lsAuthInfo.add(bioFmrxml);
                        }
                    } else if (requestData.Opts().fType() == 1) {
                        Bio bioFir = getBio(1, lsCaptureResult.get(i).getIsoImage(), timestamp);
                        if (bioFir != null)
                            lsAuthInfo.add(bioFir);
                    } else {
                        Bio bioFmrxml = getBio(0, lsCaptureResult.get(i).getIsoData(), timestamp);
                        if (bioFmrxml != null)
                            lsAuthInfo.add(bioFmrxml);
                    }
                    // This runs after each finger, but the list only grows, so the error fires
                    // only while no finger has yet produced a Bio.
                    if (lsAuthInfo.isEmpty())
                        return formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR_INFO, strSerialNumber, requestData);
                }

                Bios bios = new Bios();
                bios.bios(lsAuthInfo);

                BiosDih authInfo = new BiosDih();
                authInfo.DeviceProvideModel(DeviceProviderModel);
                authInfo.DeviceProviderID(DeviceProviderID);

                // The device is found again so that the physical ID uses the live model and
                // serial, for example model "PBABAS100" with serial "123" gives "PB400123".
                PBFindConnectedDevice();
                if(PBGetConnectedDeviceModel().equals(PB400model))
                    authInfo.InternalPhysicalID("PB400"+PBGetSerialNumber());
                else
                    authInfo.InternalPhysicalID(PBGetConnectedDeviceModel() + PBGetSerialNumber());

                authInfo.RDServiceID(RDServiceID);
                authInfo.RDServiceVersion(RDServiceVersionDIH);
                authInfo.UniqueDeviceCode(UniqueDeviceCode);

                // FormDih encrypts the device-identity block, which is attached to the Bios
                // together with the Bio list.
                bios.dih(encrypter.FormDih(authInfo));
                pid.bios(bios);
            }

            // Certificate validation: the stored key must be the hash of the bundled certificate
            try
            {
                // The certificate is chosen by Env: "PP", "S", or anything else for production.
                // Its SHA-256 hash must equal the stored key, which still holds the hash loaded at
                // capture time. On a match, that key field is replaced with the certificate body
                // between the PEM markers, and the body is decoded below to give the bytes for
                // encryption.
                if (requestData.Opts().Env().compareTo("PP") == 0)
                {
                    String strCer = new String(org.spongycastle.util.encoders.Base64.decode(uidaiCertPreProd));
                    String hash = getHash(strCer);

                    if (hash.equals(strPreProductionKey))
                    {
                        String searchString = "-----BEGIN CERTIFICATE-----";
                        String searchString1 = "-----END CERTIFICATE-----";
                        strCer = strCer.replace(searchString, "").replace(searchString1, "");
                        strPreProductionKey = strCer;
                    }
                    else
                    {
                        // A mismatch stops the request before anything is encrypted. A null key,
                        // as after a previous FormPIDData, also fails the check.
                        return formresponse(TransactionErrorCodes.PB_ERRORCODE_Hash_Mismatch, TransactionErrorCodes.PB_ERRORCODE_Hash_Mismatch_INFO, "", requestData);
                    }
                }
                else if (requestData.Opts().Env().compareTo("S") == 0)
                {
                    String strCer = new String(org.spongycastle.util.encoders.Base64.decode(uidaiCertStaging));
                    String hash = getHash(strCer);
                    if (hash.equals(strStagingKey))
                    {
                        String searchString = "-----BEGIN CERTIFICATE-----";
                        String searchString1 = "-----END CERTIFICATE-----";
                        strCer = strCer.replace(searchString, "").replace(searchString1, "");
                        strStagingKey = strCer;
                    }
                    else
                    {
                        return formresponse(TransactionErrorCodes.PB_ERRORCODE_Hash_Mismatch, TransactionErrorCodes.PB_ERRORCODE_Hash_Mismatch_INFO, "", requestData);
                    }
                }
                else //Production
                {
                    String strCer = new String(org.spongycastle.util.encoders.Base64.decode(uidaiCertProd));
                    String hash = getHash(strCer);
                    if (hash.equals(strProductionKey))
                    {
                        String searchString = "-----BEGIN CERTIFICATE-----";
                        String searchString1 = "-----END CERTIFICATE-----";
                        strCer = strCer.replace(searchString, "").replace(searchString1, "");
                        strProductionKey = strCer;
                    }
                    else
                    {
                        return formresponse(TransactionErrorCodes.PB_ERRORCODE_Hash_Mismatch, TransactionErrorCodes.PB_ERRORCODE_Hash_Mismatch_INFO, "", requestData);
                    }
                }
            }
            catch (Exception ex)
            {
                // Any exception while decoding or hashing ends the request with an internal error.
                System.out.println("could not read Asset public key");
                return formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR_INFO, "", requestData);
            }

            String pidOpts = "";
            EncryptedDetails encryptedDetails = null;
            // Format 0 serialises the PID as XML text; any other value uses generateProtoPID
            // bytes. An empty result in either form is an internal error.
            if (requestData.Opts().Format() == 0)// XML format
            {
                pidOpts = formXMLData.generatePIDXML(pid);
                if(pidOpts== null || pidOpts.isEmpty())
                    return formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR_INFO, "", requestData);
                if (requestData.Opts().Env().compareTo("PP") == 0)
                    encryptedDetails = encrypter.encryptData(pidOpts, android.util.Base64.decode(strPreProductionKey, android.util.Base64.NO_WRAP), timestamp);
                else if (requestData.Opts().Env().compareTo("S") == 0)
                    encryptedDetails = encrypter.encryptData(pidOpts, android.util.Base64.decode(strStagingKey, android.util.Base64.NO_WRAP), timestamp);
                else
                    encryptedDetails = encrypter.encryptData(pidOpts, android.util.Base64.decode(strProductionKey, android.util.Base64.NO_WRAP), timestamp);
            } else {
                byte[] bytes = formXMLData.generateProtoPID(pid);
                if (bytes == null)
                    return formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR_INFO, "", requestData);

                if (requestData.Opts().Env().compareTo("PP") == 0)
                    encryptedDetails = encrypter.encryptData(bytes, android.util.Base64.decode(strPreProductionKey, android.util.Base64.NO_WRAP), timestamp);
                else if (requestData.Opts().Env().compareTo("S") == 0)
                    encryptedDetails = encrypter.encryptData(bytes, android.util.Base64.decode(strStagingKey, android.util.Base64.NO_WRAP), timestamp);
                else
                    encryptedDetails = encrypter.encryptData(bytes, android.util.Base64.decode(strProductionKey, android.util.Base64.NO_WRAP), timestamp);
            }

            // A null result is reported with a separate info text when encryptDataResult reports
            // the invalid-certificate code, and with the generic internal error otherwise.
            if(encryptedDetails == null)
            {
                int errorNo = encrypter.encryptDataResult();
                if(errorNo != PBCaptureErrorCodes.PB_ERRORCODE_INVALID_UIDAI_CERTFICATE)
                    return formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR_INFO, "", requestData);
                else
                    return formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, "Invalid UIDAI certificate", "", requestData);
            }

            encryptedPID = encryptedDetails.getEncPidData();
            HMAC = encryptedDetails.getHmac();
            SessionKey = encryptedDetails.getSessionKey();
            certExpiry = encryptedDetails.getCi();

            // All four outputs must be non-empty. Otherwise they are cleared, so a later
            // formresponse cannot attach a partial set.
            if(encryptedPID == null || encryptedPID.isEmpty() || HMAC == null || HMAC.isEmpty()
                    || SessionKey == null || SessionKey.isEmpty() || certExpiry == null || certExpiry.isEmpty())
            {
                encryptedPID = null;
                HMAC = null;
                SessionKey = null;
                certExpiry = null;
                return formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR_INFO, "", requestData);
            }

            // formresponse reads the four encryption fields and the capture list to build the
            // success XML.
            return formresponse(TransactionErrorCodes.PB_ERRORCODE_SUCCESS, TransactionErrorCodes.PB_ERRORCODE_SUCCESS_INFO, strSerialNumber, requestData);
        } catch (Exception ex) {
            return null;
        } finally {
            // The keys are cleared on every exit, success or failure, so they are reloaded only by
            // the next successful capture.
            strPreProductionKey = null;
            strProductionKey = null;
            strStagingKey = null;
        }
    }


    /**
     * Reads the stream to its end in 1024-byte chunks and decodes the bytes as UTF-8; any read
     * error gives null. The stream is not closed here.
     */
    private String getcertString(InputStream inputStream)
    {
        String ret = null;
        try {


            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1)
                byteArrayOutputStream.write(buffer, 0, length);

            ret = byteArrayOutputStream.toString(StandardCharsets.UTF_8.name());
        }
        catch (Exception ex){
            ret = null;
        }
        return ret;
    }


    /**
     * Returns the SHA-256 of the UTF-8 bytes, Base64-encoded with no line breaks. The 32-byte
     * digest always gives 44 characters. Returns null on any exception, including a null
     * certificate.
     */
    private String getHash(String certificate)
    {
        String ret = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            byte[] hash = digest.digest(certificate.getBytes("UTF-8"));
            ret = android.util.Base64.encodeToString(hash, android.util.Base64.NO_WRAP);
        }
        catch (Exception ex)
        {
            ret = null;
        }
        return ret;
    }


    /**
     * Returns the byte at index 27 of the template, widened to int. A null array or one shorter
     * than 28 bytes gives -1.
     */
    private int GetMinuteauCount(byte[] template)
    {
        try
        {
            return template[27];
        }
        catch (Exception ex)
        {
            return -1;
        }
    }


    /**
     * Builds the DeviceInfo XML from the given certificate, device code and serial, plus the fixed
     * provider and service identifiers. Returns null if any step throws.
     */
    protected String GetDeviceInformation(String publicKeyCertificate, String StrUniqueDeviceCode, String serialNo)
    {
        String deviceinfo = null;
        try
        {
            FormXMLData formXMLData = new FormXMLData();

            DeviceInfo deviceinfobean = new DeviceInfo();
            deviceinfobean.DeviceProviderID(DeviceProviderID);

            deviceinfobean.UniqueDeviceServiceID(RDServiceID);

            deviceinfobean.RegisteredDeviceServiceVersion(RDServiceVersionDIH);

            deviceinfobean.RegisteredDeviceCode(StrUniqueDeviceCode);

            deviceinfobean.RegisteredDeviceModelID(RegisteredModelID);

            deviceinfobean.RegisteredDevicePublicKeyCertificate(publicKeyCertificate);

            deviceinfobean.SerialNumber(serialNo);
            deviceinfobean.setHostId(getHostId(context));

            String timestamp = FormXMLData.GetTimeStamp();
            if(timestamp != null && !timestamp.isEmpty()) {
                // The timestamp gets a fixed "+05:30" offset suffix; a null or empty timestamp
                // leaves the field empty.
                deviceinfobean.TimeStamp(timestamp+"+05:30");
            }else {
                deviceinfobean.TimeStamp("");
            }

            DatabaseAuthRequest databaseAuthRequest = new DatabaseAuthRequest(context);
            // The customer record is looked up by DeviceModel plus the given serial. The lock flag
            // is "Y" only for locking type L1 or L2 (any case); a missing record or an empty or
            // other type gives "N".
            String strcustomerCode = DeviceModel + serialNo;
            CustomerDetails details = databaseAuthRequest.GetCustomerDetails(strcustomerCode);

            if(details != null) {
                if(details.LockingType() != null && !details.LockingType().isEmpty())
                {
                    if(details.LockingType().equalsIgnoreCase("L1") || details.LockingType().equalsIgnoreCase("L2"))
                        deviceinfobean.isLocked("Y");
                    else
                        deviceinfobean.isLocked("N");
                }
                else
                    deviceinfobean.isLocked("N");
            }
            else
                deviceinfobean.isLocked("N");

            deviceinfo = formXMLData.FormDeviceInfo(deviceinfobean);

        }
        catch(Exception ex)
        {

        }

        return deviceinfo;
    }


    /**
     * Reads both serials only when a scanner of one of the three listed kinds is connected. In
     * every failure path both serial fields are set to null, so callers must check the return code
     * before using them.
     */
    protected int GetSerialNumberFromScanner()
    {
        int errorcode = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try
        {
            PBSetApplicationContext(context);
            PBEnableLog(log);
            PBFindConnectedDevice();
            if(isPB510ScannerConnected || isPB510_2010connected || isPB400Connected) {
                errorcode = PBInitiateScanner();
                if (errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS)
                {
                    strSerialNumber = PBGetSerialNumber();
                    UserSerialNumber = PBGetUserSerialNumber();
                }
                else
                {
                    strSerialNumber = null;
                    UserSerialNumber = null;
                }
            }
            else
            {
                strSerialNumber = null;
                UserSerialNumber = null;

                // No initialise is attempted here, but the finally block still calls
                // PBUnInitiateScanner.
                errorcode = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            }
        }
        catch (Exception ex)
        {
            errorcode = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
            strSerialNumber = null;
            UserSerialNumber = null;
        }
        finally
        {
            PBUnInitiateScanner();
        }
        return errorcode;
    }


    /**
     * True only when the registration status is success, the signed key is non-empty, and all
     * three environment keys are non-empty. Signing key, expiry and device code are stored as soon
     * as the first record passes, even if the key lookup then fails. Any exception gives false.
     */
    private boolean validateConnectedDeviceDetails(String strKey)
    {
        boolean ret = false;
        DatabaseAuthRequest databaseAuthRequest;
        DatabaseDetails details;
        try {
            databaseAuthRequest = new DatabaseAuthRequest(context);
            details = databaseAuthRequest.GetDeviceRegistrationDetails(strKey);

            if (details != null && details.RegisterStatus() == PBDatabase.registration_success) {
                if (details.SignedPublicKey() != null && !details.SignedPublicKey().isEmpty()) {
                    strSigningKey = details.SignedPublicKey();
                    strKeyExpiryDate = details.CertExpiryDate();
                    UniqueDeviceCode = details.UUID();

                    //Get UIDAI key
                    details = databaseAuthRequest.GetUIDAIKeyDetails();
                    if (details != null &&
                            details.UIDAIPreProductionKey() != null && !details.UIDAIPreProductionKey().isEmpty() &&
                            details.UIDAIProductionKey() != null && !details.UIDAIProductionKey().isEmpty() &&
                            details.UIDAIStagingKey() != null && !details.UIDAIStagingKey().isEmpty()) {
                        strPreProductionKey = details.UIDAIPreProductionKey();
                        strProductionKey = details.UIDAIProductionKey();
                        strStagingKey = details.UIDAIStagingKey();

                        ret = true;
                    }
                }
            }
        }
        catch(Exception ex)
        {
        }
        return ret;
    }


    protected String SerialNumber() {
        return strSerialNumber;
    }


    protected String UserSerialNumber() {
        return UserSerialNumber;
    }


    /**
     * Maps the finger name at Posh[fingerIndex] to codes 1 to 10, right thumb to left little. Names
     * are case-sensitive, and an unknown or absent name gives 0. The private position(int)
     * reverses this mapping.
     */
    protected int position(String[] Posh, int fingerIndex)
    {
        String finger;
        int ret=0;
        if(Posh !=null && Posh.length>0){
            finger = Posh[fingerIndex];
        }else{
            finger = "";
        }
        switch (finger)
        {
            case "RIGHT_THUMB":
                ret = 1;
                break;
            case "RIGHT_INDEX":
                ret = 2;
                break;
            case "RIGHT_MIDDLE":
                ret = 3;
                break;
            case "RIGHT_RING":
                ret = 4;
                break;
            case "RIGHT_LITTLE":
                ret = 5;
                break;
            case "LEFT_THUMB":
                ret = 6;
                break;
            case "LEFT_INDEX":
                ret = 7;
                break;
            case "LEFT_MIDDLE":
                ret = 8;
                break;
            case "LEFT_RING":
                ret = 9;
                break;
            case "LEFT_LITTLE":
                ret = 10;
                break;
            default:
                ret = 0;
        }

        return ret;
    }


    /**
     * Uses the same lookup as position(String[], int) but returns a display name. A null or empty
     * Posh, or an unmatched name, gives "UNKNOWN".
     */
    protected String getFingerPosition(String[] Posh, int fingerIndex){
        String finger;
        if(Posh !=null && Posh.length>0){
            finger = Posh[fingerIndex];
        }else{
            finger = "";
        }
        switch (finger){
            case "RIGHT_THUMB":
                return "Right Thumb";
            case "RIGHT_INDEX":
                return "Right Index";
            case "RIGHT_MIDDLE":
                return "Right Middle";
            case "RIGHT_RING":
                return "Right Ring";
            case "RIGHT_LITTLE":
                return "Right Little";
            case "LEFT_THUMB":
                return "Left Thumb";
            case "LEFT_INDEX":
                return "Left Index";
            case "LEFT_MIDDLE":
                return "Left Middle";
            case "LEFT_RING":
                return "Left Ring";
            case "LEFT_LITTLE":
                return "Left Little";
            default:
                return "UNKNOWN";
        }
    }


    /**
     * A code outside 1 to 10, including the 0 for an unknown name, gives
     * BiometricPosition.UNKNOWN.
     */
    private BiometricPosition position(int pos){
        switch (pos){
            case 1:
                return BiometricPosition.RIGHT_THUMB;
            case 2:
                return BiometricPosition.RIGHT_INDEX;
            case 3:
                return BiometricPosition.RIGHT_MIDDLE;
            case 4:
                return BiometricPosition.RIGHT_RING;
            case 5:
                return BiometricPosition.RIGHT_LITTLE;
            case 6:
                return BiometricPosition.LEFT_THUMB;
            case 7:
                return BiometricPosition.LEFT_INDEX;
            case 8:
                return BiometricPosition.LEFT_MIDDLE;
            case 9:
                return BiometricPosition.LEFT_RING;
            case 10:
                return BiometricPosition.LEFT_LITTLE;
            default:
                return BiometricPosition.UNKNOWN;
        }
    }


    /**
     * Builds the full response XML: Resp with the code, info and request counts; DeviceInfo; and,
     * on success, the encrypted PID fields. Returns null if anything throws. A null requestData or
     * Opts leaves the counts unset.
     */
    protected String formresponse(int errorcode, String errorinfo, String Serialnumber, RequestData requestData) {

        String response = null;
        try {
            Resp respbean = new Resp();
            respbean.ErrCode("" + errorcode);
            respbean.ErrInfo(errorinfo);
            if (requestData != null && requestData.Opts() != null) {
                respbean.fCount("" + requestData.Opts().fCount());
                respbean.fType("" + requestData.Opts().fType());
                respbean.iCount("" + requestData.Opts().iCount());
                respbean.iType(requestData.Opts().iType());
                respbean.pCount("" + requestData.Opts().pCount());
                respbean.pType(requestData.Opts().pType());


                //nmPoints: Number of minutia in the fMR
                //qScore: Quality score of the finger presented for capture
                if (errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                    // On success, the minutiae counts and quality scores of all captures are
                    // joined with commas in capture order. For example, two fingers with 35 and 42
                    // minutiae and quality 80 and 60 give nmPoints "35,42" and qScore "80,60".
                    if (lsCaptureResult != null && lsCaptureResult.size() > 0) {
                        String strminuteau = "";
                        String strQuality = "";
                        for (int i = 0; i < lsCaptureResult.size(); i++) {
                            if (i == 0) {
                                strminuteau = "" + lsCaptureResult.get(i).getMinuteaCount();
                                strQuality = "" + lsCaptureResult.get(i).getQuality();
                            } else {
                                strminuteau = strminuteau + "," + lsCaptureResult.get(i).getMinuteaCount();
                                strQuality = strQuality + "," + lsCaptureResult.get(i).getQuality();
                            }
                        }
                        respbean.NmPoints(strminuteau);
                        respbean.qScore(strQuality);
                    } else {
                        respbean.NmPoints("");
                        respbean.qScore("");
                    }
                } else {
                    respbean.NmPoints("");
                    respbean.qScore("");
                }
            }

            DeviceInfo deviceinfobean = new DeviceInfo();
            deviceinfobean.DeviceProviderID(DeviceProviderID);

            deviceinfobean.UniqueDeviceServiceID(RDServiceID);

            deviceinfobean.RegisteredDeviceServiceVersion(RDServiceVersionDIH);

            deviceinfobean.RegisteredDeviceCode(UniqueDeviceCode);

            deviceinfobean.RegisteredDeviceModelID(RegisteredModelID);

            deviceinfobean.RegisteredDevicePublicKeyCertificate(strSigningKey);

            // The serial is set only when one is given; error paths from FormPIDData pass "" and
            // leave it out.
            if (Serialnumber != null && !Serialnumber.isEmpty()) {
                deviceinfobean.SerialNumber(Serialnumber);
            }

            deviceinfobean.setHostId(getHostId(context));

            String timestamp = FormXMLData.GetTimeStamp();
            if(timestamp != null && !timestamp.isEmpty()) {
                deviceinfobean.TimeStamp(timestamp+"+05:30");
            }else {
                deviceinfobean.TimeStamp("");
            }

            DatabaseAuthRequest databaseAuthRequest = new DatabaseAuthRequest(context);
            // The lock flag follows the same L1/L2 rule as GetDeviceInformation, keyed by
            // DeviceModel plus the passed serial.
            String strcustomerCode = DeviceModel + Serialnumber;
            CustomerDetails details = databaseAuthRequest.GetCustomerDetails(strcustomerCode);

            if(details != null) {
                if(details.LockingType() != null && !details.LockingType().isEmpty())
                {
                    if(details.LockingType().equalsIgnoreCase("L1") || details.LockingType().equalsIgnoreCase("L2"))
                        deviceinfobean.isLocked("Y");
                    else
                        deviceinfobean.isLocked("N");
                }
                else
                    deviceinfobean.isLocked("N");
            }
            else
                deviceinfobean.isLocked("N");


            ResponseData srcBean = new ResponseData();

            srcBean.Resp(respbean);
            srcBean.DeviceInfo(deviceinfobean);

            // Encrypted data is attached only on success with all four fields filled. Otherwise
            // the fields are written as empty strings. PidDataType is "X" for format 0 and "P" for
            // format 1, and any other format leaves it unset.
            if (errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                if (encryptedPID != null && !encryptedPID.isEmpty() && HMAC != null && !HMAC.isEmpty() &&
                        SessionKey != null && !SessionKey.isEmpty() && certExpiry != null && !certExpiry.isEmpty()) {
                    srcBean.PIDData(encryptedPID);
                    srcBean.Ci(certExpiry);
                    srcBean.Hmac(HMAC);
                    srcBean.sKey(SessionKey);
                    if (requestData.Opts().Format() == 0) // 0:XML, 1:Protobuff
                        srcBean.PidDataType("X");
                    else if (requestData.Opts().Format() == 1) // 0:XML, 1:Protobuff
                        srcBean.PidDataType("P");
                }
                else
                {
                    srcBean.PIDData("");
                    srcBean.Ci("");
                    srcBean.Hmac("");
                    srcBean.sKey("");
                    if (requestData.Opts().Format() == 0) // 0:XML, 1:Protobuff
                        srcBean.PidDataType("X");
                    else if (requestData.Opts().Format() == 1) // 0:XML, 1:Protobuff
                        srcBean.PidDataType("P");
                }
            } else {
                srcBean.PIDData("");
                srcBean.Ci("");
                srcBean.Hmac("");
                srcBean.sKey("");
                if (requestData != null && requestData.Opts() != null)
                {
                    if (requestData.Opts().Format() == 0) // 0:XML, 1:Protobuff
                        srcBean.PidDataType("X");
                    else if (requestData.Opts().Format() == 1) // 0:XML, 1:Protobuff
                        srcBean.PidDataType("P");
                }
            }

            response = new FormXMLData().FormPIDResponseData(srcBean);
        }
        catch (Exception e)
        {
        }

        return response;
    }


    /**
     * Reads the "uidai.cer" asset into an array sized by available(), using a single read call.
     * Returns null on any failure, and the stream is closed in finally.
     */
    protected byte[] GetCertificate() {
        byte[] certBytes = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("uidai.cer");
            int size = inputStream.available();
            certBytes = new byte[size];

            inputStream.read(certBytes);
        } catch (Exception ex) {
            certBytes = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return certBytes;
    }


    /**
     * Adds strcustomercode to the comma-separated list stored for strKey. For example, stored
     * "A1,B2" with new "B2" is left unchanged, and with new "C3" becomes "A1,B2,C3". An empty or
     * missing list is replaced by the new code alone. The current registration status is written
     * back with the list, or -1 if there is no record. Exceptions are ignored.
     */
    protected void UpdateCustomerCode(String strcustomercode, String strKey)
    {
        DatabaseAuthRequest databaseAuthRequest;
        DatabaseDetails details;
        try
        {
            databaseAuthRequest = new DatabaseAuthRequest(context);

            String customercode = databaseAuthRequest.GetCaptureCustomerCode(strKey);

            details = databaseAuthRequest.GetDeviceRegistrationDetails(strKey);
            if (customercode != null && !customercode.isEmpty())
            {
                int registrationstatus = -1;
                if(details != null)
                    registrationstatus = details.RegisterStatus();

                // append the new code only if it is not already stored
                boolean isVaild = true;
                String[] customercodes = customercode.split(",");
                for(String code : customercodes)
                {
                    // Matching is exact and case-sensitive against each stored code.
                    if(strcustomercode.equals(code)) {
                        isVaild = false;
                        break;
                    }
                }

                if(isVaild) {
                    String newcustomercode = customercode + "," + strcustomercode;
                    databaseAuthRequest.UpdateRegistrationStatus(strKey, registrationstatus, null, null, null, null, newcustomercode);
                }
            }
            else
            {
                int registrationstatus = -1;
                if(details != null)
                    registrationstatus = details.RegisterStatus();

                databaseAuthRequest.UpdateRegistrationStatus(strKey, registrationstatus, null, null, null, null, strcustomercode);
            }

        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Returns the device's ANDROID_ID, or "" when the context is null, the setting is null, or the
     * lookup throws.
     */
    private String getHostId(Context context) {
        String hostId = "";
        try {
            if (context != null) {
                hostId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                if(hostId == null) {
                    hostId = "";
                }
            }
        }
        catch (Exception ex) {
        }

        return hostId;
    }
}
