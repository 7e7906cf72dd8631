package xos;

    /**
     * 文件路径分割的结果
     */
    class PathParts {
        // 盘符：文件或文件夹路所在盘符，如：C盘
        String drive="";
        // 目录：文件或文件夹所在目录
        String folder="";
        // 文件标题：只包含文件名部分而不包含扩展名
        String title="";
        // 扩展名：文件扩展名部分
        String extension="";
    }
